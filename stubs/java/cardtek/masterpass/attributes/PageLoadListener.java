/*
 * Stand-in for the card payment SDK (MasterPass, cardtek.masterpass), which is not served from
 * the package registries: page load events of MasterPassWebView.
 */
package cardtek.masterpass.attributes;

public interface PageLoadListener {

    void onPageStartLoad();

    void onPageFinishLoad();
}
