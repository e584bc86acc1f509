/*
 * Web clipper, step 0: tells the browser whether the clipper's JavaScript interface
 * (window.com_sollato_free_addon_en_boatwebclipper) is present in the current page.
 *
 * The answer is the address enclipper://inject.interface/true or .../false, opened in a hidden
 * frame; the browser's WebViewClient intercepts it (EvernoteClipper.handleClipUrl) and never
 * loads it. "false" makes the browser offer to reload the page, which injects the interface.
 *
 * The browser runs this file through loadUrl("javascript: ..."), which decodes percent escapes
 * and may drop line breaks: so no line comments, no percent signs, and every statement ends
 * with a semicolon. The whole script is one function call, so it leaves the page unchanged.
 */
(function () {
    var bridge = window.com_sollato_free_addon_en_boatwebclipper;
    var present = !!(bridge && bridge.checkPendingStyleStarted);
    var frame = document.createElement("iframe");
    frame.style.display = "none";
    frame.setAttribute("width", "0");
    frame.setAttribute("height", "0");
    frame.src = "enclipper://inject.interface/" + (present ? "true" : "false");
    (document.body || document.documentElement).appendChild(frame);
    setTimeout(function () {
        if (frame.parentNode) {
            frame.parentNode.removeChild(frame);
        }
    }, 2000);
})();
