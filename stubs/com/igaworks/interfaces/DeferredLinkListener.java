// Stand-in for IGAWorks' DeferredLinkListener: receives the deep link IgawCommon finds for the app.
package com.igaworks.interfaces;

public interface DeferredLinkListener
{
    void onReceiveDeeplink(String deeplink);
}
