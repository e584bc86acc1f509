/*
 * Web clipper, stage 1: lists the stylesheets of the page that the page's own script cannot
 * read (sheets from another origin, whose cssRules are closed to it), so that the browser can
 * download them (PendingCssLoader) and hand their text to WebpageConverter.js.
 *
 * Talks to the browser through window.com_sollato_free_addon_en_boatwebclipper:
 *   checkPendingStyleStarted(), then addPendingStyle(url) once per unreadable sheet,
 *   then checkPendingStyleFinished(), which starts stage 2.
 *
 * Runs through loadUrl("javascript: ..."): no line comments, no percent signs, every statement
 * ends with a semicolon, and the script is one function call that returns nothing.
 */
(function () {
    var bridge = window.com_sollato_free_addon_en_boatwebclipper;
    if (!bridge) {
        return;
    }
    if (bridge.isClippingCanceled()) {
        return;
    }

    var reported = {};

    function mediaMatches(media) {
        var text = media && media.mediaText;
        if (!text || !window.matchMedia) {
            return true;
        }
        try {
            return window.matchMedia(text).matches;
        } catch (e) {
            return true;
        }
    }

    function report(href) {
        if (href && !reported[href]) {
            reported[href] = true;
            bridge.addPendingStyle(href);
        }
    }

    function scan(sheet, depth) {
        var rules = null;
        var i;
        if (!sheet || sheet.disabled || depth > 8 || !mediaMatches(sheet.media)) {
            return;
        }
        try {
            rules = sheet.cssRules;
        } catch (e) {
            rules = null;
        }
        if (!rules) {
            report(sheet.href);
            return;
        }
        for (i = 0; i < rules.length; i++) {
            /* type 3: @import; the imported sheet may come from another origin */
            if (rules[i].type === 3) {
                scan(rules[i].styleSheet, depth + 1);
            }
        }
    }

    bridge.checkPendingStyleStarted();
    try {
        var sheets = document.styleSheets;
        var i;
        for (i = 0; i < sheets.length; i++) {
            scan(sheets[i], 0);
        }
    } catch (e) {
        /* whatever was found so far is still loaded */
    }
    bridge.checkPendingStyleFinished();
})();
