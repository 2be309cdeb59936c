/*
 * Builds JavaScript snippets as javascript: URLs and runs them in whichever browser view the app
 * uses. Most snippets call back into native code through window.local_telvolio_obj and
 * window.webToNavite, which LocalBrowser registers in setBridge and setJsToNavite. postJsInWebView
 * delivers scripts to the view, and injectJSFile sends its generated script through it.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.view.ViewGroup;

import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.utils.CommonUtils;

public class JavaScriptUtils {


    /**
     * For each video element present when this runs, an onplay handler turns off autoplay and
     * pauses playback. It then hands the current source URL and the page title to
     * local_telvolio_obj.openVideo, so native code plays the video instead of the page.
     */
    public static String videoJS = "javascript:(!function(){" +
            "var videoTags = document.getElementsByTagName('video');" +
            "console.log('video lenght::::'+videoTags.length); " +
            "for( var i = 0; i < videoTags.length; i++ ){videoTags[i].onplay=function(){this.autoplay=false;this.pause();window.local_telvolio_obj.openVideo(this.currentSrc,document.title);};}" +
            "}())";

    /**
     * Adds a script element to the page head whose body is the file content decoded by
     * window.atob, so the content must be base64 text. Putting it inside single quotes works only
     * because base64 text contains no quote characters.
     */
    public static void injectJSFile(Context context, ViewGroup webView, String fileName) {
        String content = CommonUtils.getFileBase64(context, fileName);
        String js = "javascript:(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var script = document.createElement('script');" +
                "script.type = 'text/javascript';" +
                // Tell the browser to BASE64-decode the string into your script !!!
                "script.innerHTML = window.atob('" + content + "');" +
                "parent.appendChild(script)" +
                "})()";
        postJsInWebView(context, webView, js);
    }


    /**
     * Whether the view is a LocalBrowser or an X5Browser is decided by the app setting alone, not
     * by the view's class. A view that does not match that setting makes the cast throw
     * ClassCastException.
     */
    public static void postJsInWebView(Context context, ViewGroup parentView, String js) {
        if (CommonUtils.isLocalBrowser(context)) {
            LocalBrowser webView = (LocalBrowser) parentView;
            webView.postJs(js);
        } else {
            X5Browser webView = (X5Browser) parentView;
            webView.postJs(js);
        }
    }


    /**
     * Each parameter is passed through Bridge.escapeJsString and wrapped in single quotes, and a
     * null parameter becomes an empty string. For example, jsMethod "onResult" with params "a" and
     * null gives onResult('a',''). No params at all gives onResult().
     */
    public static String geneciCallbackFunction(String jsMethod, String... paramsArray) {
        String jsFunc;

        if (paramsArray == null || (paramsArray != null && paramsArray.length < 1)) {
            jsFunc = jsMethod + "()";
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < paramsArray.length; i++) {
                sb.append("'" + (paramsArray[i] == null ? "" : Bridge.escapeJsString(paramsArray[i])) + "'");
                if (i < paramsArray.length - 1) {
                    sb.append(",");
                }
            }
            jsFunc = jsMethod + "(" + sb.toString() + ")";
        }

        // The call runs in the top window only when eval of the name yields a function there. If
        // eval throws, for example because the name is undefined, the catch calls the function on
        // every iframe's contentWindow. A name that exists but is not a function does nothing.
        return "javascript:(!function(){try{if(typeof (eval(" + jsMethod + ")) == 'function'){" +
                "window." + jsFunc + "" +
                "}}catch(e){" +
                "var iframes = document.getElementsByTagName('iframe');" +
                "for (var i = 0; i < iframes.length; i++) {" +
                "iframes[i].contentWindow." + jsFunc + "}" +
                "}}())";
    }

    /**
     * Returns the content of the first meta tag named Description or description through
     * local_telvolio_obj.getDescription. When no such tag exists, it passes an empty string, so
     * the native side always receives exactly one call.
     */
    public static String getDescription() {
        return "javascript:(!function(){" +
                "var metas=document.getElementsByTagName('meta');" +
                "for(i=0;i<metas.length;i++){" +
                "if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){" +
                "window.local_telvolio_obj.getDescription(metas[i].getAttribute('content'));" +
                "return;" +
                "}" +
                "}" +
                "" +
                "" +
                "window.local_telvolio_obj.getDescription('');" +
                "}())";
    }

    /**
     * Hides every div whose inline z-index is above 999. LocalBrowser.loadUrl skips strings
     * containing hideDiv() when it records the original URL, so running this script keeps the page
     * address.
     */
    public static String divJs = "" +
            "javascript:function hideDiv(){var allDivElement=document.getElementsByTagName('DIV');" +
            "for(var i=0;i<allDivElement.length;i++){if(allDivElement[i].style.zIndex>999){" +
            "allDivElement[i].style.display='none';}}}hideDiv()";

    /**
     * Logs the jQuery version to the page console only when jQuery is defined; it reports nothing
     * to native code.
     */
    public static final String isJQuery = "javascript:(!function(){" +
            "       if (typeof jQuery != 'undefined') {" +
            "        console.log($.fn.jquery);" +
            "       }" +
            "   }())";

    /**
     * Reads the first elements with classes BSLimg, BSLTitle and BSLContent and passes title HTML,
     * content HTML and image src to webToNavite.onWebShareInfo. If any of the three is missing, it
     * passes three empty strings.
     */
    public static final String innerHtmlShare = "javascript:(!function(){" +
            "var imageUrlClass = document.getElementsByClassName('BSLimg')[0];" +
            "var titleClass = document.getElementsByClassName('BSLTitle')[0];" +
            "var contentClass = document.getElementsByClassName('BSLContent')[0];" +
            "if(imageUrlClass != undefined && titleClass != undefined && contentClass != undefined){" +
            "   javascript:window.webToNavite.onWebShareInfo(titleClass.innerHTML,contentClass.innerHTML,imageUrlClass.src);" +
            "   }else{" +
            "javascript:window.webToNavite.onWebShareInfo('','','')" +
            "}" +
            "}())";


    /**
     * Calls readImageUrl once for each img whose class attribute contains bslImgClick, in document
     * order.
     */
    public static final String showImage = " javascript:(function () {" +
            "            var objs = document.getElementsByTagName('img');" +
            "            for (var i = 0; i < objs.length; i++) {" +
            "                var className = objs[i].getAttribute('class');" +
            "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
            "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
            "                }" +
            "            }" +
            "        })()";

    /**
     * Attaches a click handler to each img whose class contains bslImgClick, so a tap sends that
     * image's src to openImage. Images added after this runs get no handler.
     */
    public static final String imageClick = "javascript:(function () {" +
            "var objs = document.getElementsByTagName('img');" +
            "for (var i = 0; i < objs.length; i++) {" +
            "var className = objs[i].getAttribute('class');" +
            "if (className !=null && className.indexOf('bslImgClick')>=0){" +
            "objs[i].onclick=function(){" +
            " window.local_telvolio_obj.openImage(this.src);" +
            "}" +
            "} " +
            "}" +
            "})()";

    /**
     * Shows the page's global BSL in an alert. A page without BSL throws a ReferenceError instead.
     */
    public static final String isBSL = "javascript:(!function(){alert(BSL)}())";
}
