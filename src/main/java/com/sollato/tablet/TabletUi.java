package com.sollato.tablet;

public class TabletUi extends BrowserUi implements TabContainer {
    public TabletUi(BrowserActivity activity, MainController controller) {
        super(activity, controller);
    }
}
