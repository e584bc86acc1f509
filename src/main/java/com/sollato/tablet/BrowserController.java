package com.sollato.tablet;

public interface BrowserController {
}
