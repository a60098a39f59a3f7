/*
 * Shares a text message through an external messaging app by opening a URI, after startService has
 * supplied a context. sendMessage builds the text on the calling thread, then on the UI thread of
 * Tuna.APP_CONTEXT either shows a toast when the app isn't installed or starts the intent.
 */
package com.alsavik.mm.sng.tuna.line;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alsavik.mm.sng.tuna.common.Common;
import com.alsavik.mm.sng.tuna_jp.R;
import com.alsavik.mm.sng.tuna_jp.Tuna;

public class LineService
{
    static LineService lineService = null;
    private Context context;

    public LineService()
    {
        lineService = null;
    }

    public static LineService getInstance()
    {
        if (null == lineService)
        {
            lineService = new LineService();
        }

        return lineService;
    }

    public void startService(Context _context)
    {
        context = _context;
    }

    public void sendMessage(String message)
    {
        if (context == null)
        {
            return;
        }

        // For message "Hi" the text is "[Hi]", then the link text resource, a space and the URL
        // resource, appended to the URI path below.
        final String linkText = "["  + message  + "]" + context.getString(R.string.line_link_text) + " " + context.getString(R.string.line_homepage_tuna_url_text);

        Tuna activity = (Tuna) Tuna.APP_CONTEXT;
        activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The target app's package name comes from the line_package_text resource.
                    if (!Common.isPackageInstalled(context, context.getString(R.string.line_package_text)))
                    {
                        Toast.makeText(Tuna.APP_CONTEXT, R.string.line_need_install, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Any exception from parsing the URI or starting the activity is dropped, so
                    // the user sees nothing.
                    try
                    {
                        Intent lineIntent = Intent.parseUri("line://msg/text/" + linkText, Intent.URI_INTENT_SCHEME);
                        context.startActivity(lineIntent);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
    }
}
