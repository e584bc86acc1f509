/*
 * Runnable wrapper that calls HomeManager.deleteHomeFiles and prints, rather than propagates, any
 * exception it throws.
 */
package com.sollato.tablet.browser;

class DeleteHomeFilesTask implements Runnable {
    final HomeManager home;
    DeleteHomeFilesTask(HomeManager _home) {
        home = _home;
    }

    @Override
    public void run() {
        try {
            home.deleteHomeFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
