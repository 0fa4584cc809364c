/*
 * Contract for anything that can supply a WebChromeClient on request.
 */
package welnemex.station;

import android.webkit.WebChromeClient;

public interface CustomChromeWebClientInterface {

    // GETTER
    WebChromeClient getChromeWebClient();

}
