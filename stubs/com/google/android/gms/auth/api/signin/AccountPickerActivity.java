// Stand-in for Google Play services' sign-in screen: lists the device's accounts of type com.google
// (AccountManager); picking one remembers it as signed in and returns RESULT_OK with its name.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class AccountPickerActivity extends Activity {
    /** Result extra: the picked account's name (absent when nothing was picked). */
    public static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.api.signin.ACCOUNT_NAME";

    private Account[] accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accounts = AccountManager.get(this).getAccountsByType(GoogleSignInAccount.ACCOUNT_TYPE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setText(accounts.length == 0 ? "No Google account on this device" : "Choose an account");
        root.addView(title);

        String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(position);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(cancel);

        setContentView(root);
        setResult(RESULT_CANCELED);
    }

    private void pick(int position) {
        Account account = accounts[position];
        GoogleSignInOptions options = GoogleSignInOptions.readFrom(getIntent());
        GoogleSignIn.remember(this, GoogleSignInAccount.issue(account, options, System.currentTimeMillis()));
        Intent data = new Intent();
        data.putExtra(EXTRA_ACCOUNT_NAME, account.name);
        options.writeTo(data);
        setResult(RESULT_OK, data);
        finish();
    }
}
