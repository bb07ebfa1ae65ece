package in.gov.telvolix.enterationcard;

import com.android.volley.toolbox.HurlStack;

/**
 * The stack that the screens hand to Volley for https addresses. It is a plain HurlStack, so the
 * platform's default trust managers and hostname checks apply, as MainActivity's
 * initSslSocketFactory keeps them.
 */
public class SslUtils {

    public static HurlStack createHttpStack() {
        return new HurlStack();
    }
}
