package com.sollato.tablet;

public interface TabContainer extends BrowserController {
}
