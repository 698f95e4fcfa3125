/*
 * Static helpers that each build and return one Android platform object (a job content-trigger
 * URI, a WebView tracing-config builder or a web message), plus two methods with empty bodies.
 */
package androidx.transition;

public final class ViewGroupUtils$$ExternalSyntheticApiModelOutline0 {
    /**
     * The int goes unchanged to the constructor as the trigger flags.
     */
    public static android.app.job.JobInfo.TriggerContentUri m(android.net.Uri uri, int i) {
        return new android.app.job.JobInfo.TriggerContentUri(uri, i);
    }

    public static void m_2() {
    }

    public static android.webkit.TracingConfig.Builder m() {
        return new android.webkit.TracingConfig.Builder();
    }

    public static void m$1() {
    }

    public static android.webkit.WebMessage m(java.lang.String str, android.webkit.WebMessagePort[] webMessagePortArr) {
        return new android.webkit.WebMessage(str, webMessagePortArr);
    }
}
