/*
 * Web clipper, stage 2: turns the page (or the selected part of it) into note markup and hands
 * it to the browser.
 *
 * Before this file the browser declares
 *   var com_sollato_free_addon_en_boatclipperpendingcssresult = [ {href, responseText}, ... ];
 * holding the text of the stylesheets the page could not read itself (see CSSPreLoader.js).
 *
 * Output: only the tags and attributes that note markup allows (the browser filters it again
 * with ClipHtmlFilter). Each element keeps, as an inline style, the look that the page's
 * stylesheets (readable ones and the pending ones above) or its own style attribute give it,
 * for a few text and colour properties; values come from the computed style. Images keep an
 * absolute src and their shown width and height, links an absolute href.
 *
 * Talks to the browser through window.com_sollato_free_addon_en_boatwebclipper:
 *   setENMLFragmentStarted(), setENMLFragment(part) as often as needed, setENMLFragmentFinished();
 *   notifyClipFailed(code) on error; isClippingCanceled() is polled while walking the page.
 *
 * Runs through loadUrl("javascript: ..."): no line comments, no percent signs, every statement
 * ends with a semicolon, and the script is one function call that returns nothing.
 */
(function () {
    var bridge = window.com_sollato_free_addon_en_boatwebclipper;
    if (!bridge) {
        return;
    }

    var FRAGMENT_SIZE = 32000;
    var CHECK_EVERY = 200;

    var STYLE_PROPS = ["color", "background-color", "font-family", "font-size", "font-weight",
        "font-style", "text-decoration", "text-align"];

    var ALLOWED = {};
    ("a abbr acronym address b bdo big blockquote br caption center cite code col colgroup dd " +
        "del dfn div dl dt em font h1 h2 h3 h4 h5 h6 hr i img ins kbd li ol p pre q s samp small " +
        "span strike strong sub sup table tbody td tfoot th thead tr tt u ul var").split(" ").forEach(
        function (t) { ALLOWED[t] = true; });

    var SKIPPED = {};
    ("script style noscript template iframe frame frameset object embed applet param input " +
        "button select option optgroup textarea svg canvas video audio source track map area " +
        "link meta head title base").split(" ").forEach(function (t) { SKIPPED[t] = true; });

    var VOID = { br: true, hr: true, img: true, col: true };

    /* attributes copied as they are, per tag (besides style, which is built here) */
    var COPIED = {
        "*": ["title", "lang", "dir"],
        "td": ["colspan", "rowspan", "align", "valign"],
        "th": ["colspan", "rowspan", "align", "valign"],
        "col": ["span"],
        "colgroup": ["span"],
        "ol": ["start", "type"],
        "ul": ["type"],
        "table": ["border", "cellspacing", "cellpadding"],
        "img": ["alt"],
        "font": ["color", "face", "size"]
    };

    var marked = [];

    function escapeText(s) {
        return s.replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;");
    }

    function escapeAttr(s) {
        return escapeText(String(s)).replace(/"/g, "&quot;");
    }

    function mediaMatches(media) {
        var text = media && (media.mediaText || media);
        if (!text || typeof text !== "string" || !window.matchMedia) {
            return true;
        }
        try {
            return window.matchMedia(text).matches;
        } catch (e) {
            return true;
        }
    }

    /* Marks, on each element a style rule applies to, which of STYLE_PROPS the rule sets. */
    function markRules(rules, depth) {
        var i, j, rule, props, els;
        if (!rules || depth > 8) {
            return;
        }
        for (i = 0; i < rules.length; i++) {
            rule = rules[i];
            if (rule.type === 1 && rule.style && rule.selectorText) {
                props = [];
                for (j = 0; j < STYLE_PROPS.length; j++) {
                    if (rule.style.getPropertyValue(STYLE_PROPS[j])) {
                        props.push(STYLE_PROPS[j]);
                    }
                }
                if (props.length === 0) {
                    continue;
                }
                try {
                    els = document.querySelectorAll(rule.selectorText);
                } catch (e) {
                    continue;
                }
                for (j = 0; j < els.length; j++) {
                    markElement(els[j], props);
                }
            } else if (rule.type === 3) {
                readSheet(rule.styleSheet, depth + 1);
            } else if (rule.type === 4) {
                if (mediaMatches(rule.media)) {
                    markRules(rule.cssRules, depth + 1);
                }
            } else if (rule.type === 12) {
                markRules(rule.cssRules, depth + 1);
            }
        }
    }

    function markElement(el, props) {
        var k;
        if (!el.__enclipProps) {
            el.__enclipProps = {};
            marked.push(el);
        }
        for (k = 0; k < props.length; k++) {
            el.__enclipProps[props[k]] = true;
        }
    }

    function readSheet(sheet, depth) {
        var rules = null;
        if (!sheet || sheet.disabled || !mediaMatches(sheet.media)) {
            return;
        }
        try {
            rules = sheet.cssRules;
        } catch (e) {
            rules = null;
        }
        /* unreadable sheets come back as pending results */
        if (rules) {
            markRules(rules, depth);
        }
    }

    /* Parses fetched stylesheet text in a style element that applies to nothing. */
    function readPendingCss(list) {
        var i, holder;
        if (!list || !list.length) {
            return;
        }
        holder = document.createElement("style");
        holder.setAttribute("media", "not all");
        (document.head || document.documentElement).appendChild(holder);
        try {
            for (i = 0; i < list.length; i++) {
                if (list[i] && list[i].responseText) {
                    holder.textContent = list[i].responseText;
                    if (holder.sheet) {
                        markRules(holder.sheet.cssRules, 0);
                    }
                }
            }
        } finally {
            holder.parentNode.removeChild(holder);
        }
    }

    function collectStyles() {
        var sheets = document.styleSheets;
        var list = [];
        var i;
        /* copy first: readPendingCss adds a sheet of its own for a moment */
        for (i = 0; i < sheets.length; i++) {
            list.push(sheets[i]);
        }
        for (i = 0; i < list.length; i++) {
            readSheet(list[i], 0);
        }
        readPendingCss(window.com_sollato_free_addon_en_boatclipperpendingcssresult);
    }

    function styleOf(el, cs) {
        var parts = [];
        var own = el.__enclipProps || {};
        var i, p, v;
        for (i = 0; i < STYLE_PROPS.length; i++) {
            p = STYLE_PROPS[i];
            if (own[p] || (el.style && el.style.getPropertyValue(p))) {
                v = cs.getPropertyValue(p);
                if (!v || v === "transparent" || v === "rgba(0, 0, 0, 0)") {
                    continue;
                }
                parts.push(p + ": " + v);
            }
        }
        return parts.join("; ");
    }

    function Walker(range) {
        this.range = range;
        this.out = [];
        this.count = 0;
        this.nextCheck = CHECK_EVERY;
        this.canceled = false;
    }

    Walker.prototype.visit = function (node, pre) {
        var i;
        if (this.canceled) {
            return;
        }
        if (node.nodeType === 3) {
            this.text(node, pre);
        } else if (node.nodeType === 1) {
            this.count++;
            if (this.count >= this.nextCheck) {
                this.nextCheck += CHECK_EVERY;
                if (bridge.isClippingCanceled()) {
                    this.canceled = true;
                    return;
                }
            }
            this.element(node, pre);
        } else if (node.nodeType === 11 || node.nodeType === 9) {
            for (i = 0; i < node.childNodes.length; i++) {
                this.visit(node.childNodes[i], pre);
            }
        }
    };

    Walker.prototype.intersects = function (node) {
        if (!this.range) {
            return true;
        }
        try {
            return this.range.intersectsNode(node);
        } catch (e) {
            return true;
        }
    };

    Walker.prototype.text = function (node, pre) {
        var s = node.data;
        var from = 0;
        var to = s.length;
        if (this.range) {
            if (!this.intersects(node)) {
                return;
            }
            if (node === this.range.endContainer) {
                to = this.range.endOffset;
            }
            if (node === this.range.startContainer) {
                from = this.range.startOffset;
            }
            s = s.substring(from, to);
        }
        if (!pre) {
            s = s.replace(/[ \t\n\r\f]+/g, " ");
        }
        if (s) {
            this.out.push(escapeText(s));
        }
    };

    Walker.prototype.element = function (el, pre) {
        var tag = el.tagName.toLowerCase();
        var cs, name, attrs, style, i, list, v, childPre;
        if (SKIPPED[tag] || !this.intersects(el)) {
            return;
        }
        cs = window.getComputedStyle(el, null);
        if (!cs || cs.display === "none" || cs.visibility === "hidden") {
            return;
        }
        if (ALLOWED[tag]) {
            name = tag;
        } else if (/^inline/.test(cs.display)) {
            name = "span";
        } else {
            name = "div";
        }

        attrs = "";
        list = (COPIED["*"]).concat(COPIED[name] || []);
        if (name === tag) {
            for (i = 0; i < list.length; i++) {
                v = el.getAttribute(list[i]);
                if (v !== null && v !== "") {
                    attrs += " " + list[i] + "=\"" + escapeAttr(v) + "\"";
                }
            }
        }
        if (name === "a") {
            v = el.href;
            if (v && !/^javascript:/i.test(v)) {
                attrs += " href=\"" + escapeAttr(v) + "\"";
            }
        } else if (name === "img") {
            v = el.currentSrc || el.src;
            if (!v) {
                return;
            }
            attrs += " src=\"" + escapeAttr(v) + "\"";
            if (el.width > 0 && el.height > 0) {
                attrs += " width=\"" + el.width + "\" height=\"" + el.height + "\"";
            }
        }
        style = styleOf(el, cs);
        if (style) {
            attrs += " style=\"" + escapeAttr(style) + "\"";
        }

        if (VOID[name]) {
            this.out.push("<" + name + attrs + " />");
            return;
        }
        this.out.push("<" + name + attrs + ">");
        childPre = pre || /^pre/.test(cs.whiteSpace || "") || name === "pre";
        for (i = 0; i < el.childNodes.length; i++) {
            this.visit(el.childNodes[i], childPre);
            if (this.canceled) {
                return;
            }
        }
        this.out.push("</" + name + ">");
    };

    function selectedRange() {
        var sel = window.getSelection ? window.getSelection() : null;
        var range;
        if (!sel || sel.rangeCount === 0 || sel.isCollapsed) {
            return null;
        }
        range = sel.getRangeAt(0);
        if (!String(range).replace(/\s+/g, "")) {
            return null;
        }
        return range;
    }

    function send(markup) {
        var start = 0;
        var end;
        bridge.setENMLFragmentStarted();
        while (start < markup.length) {
            end = Math.min(start + FRAGMENT_SIZE, markup.length);
            /* keep a surrogate pair in one piece */
            if (end < markup.length) {
                var c = markup.charCodeAt(end - 1);
                if (c >= 0xD800 && c <= 0xDBFF) {
                    end--;
                }
            }
            bridge.setENMLFragment(markup.substring(start, end));
            start = end;
        }
        bridge.setENMLFragmentFinished();
    }

    function cleanUp() {
        var i;
        for (i = 0; i < marked.length; i++) {
            try {
                delete marked[i].__enclipProps;
            } catch (e) {
                marked[i].__enclipProps = undefined;
            }
        }
        marked = [];
    }

    try {
        if (bridge.isClippingCanceled()) {
            return;
        }
        var body = document.body;
        if (!body) {
            bridge.notifyClipFailed(1);
            return;
        }
        collectStyles();

        var range = selectedRange();
        var root = body;
        if (range) {
            root = range.commonAncestorContainer;
            if (root.nodeType !== 1) {
                root = root.parentNode;
            }
        }

        var walker = new Walker(range);
        var rootStyle = styleOf(root, window.getComputedStyle(root, null));
        walker.out.push(rootStyle ? "<div style=\"" + escapeAttr(rootStyle) + "\">" : "<div>");
        var i;
        for (i = 0; i < root.childNodes.length && !walker.canceled; i++) {
            walker.visit(root.childNodes[i], false);
        }
        walker.out.push("</div>");
        cleanUp();
        if (walker.canceled) {
            return;
        }
        send(walker.out.join(""));
    } catch (e) {
        cleanUp();
        if (!bridge.isClippingCanceled()) {
            bridge.notifyClipFailed(3);
        }
    }
})();
