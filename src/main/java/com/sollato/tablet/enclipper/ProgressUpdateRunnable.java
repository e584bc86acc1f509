/*
 * Carries one progress value to the UI thread and applies it to the clipper's progress widget,
 * skipping it if the widget was already cleared.
 */
package com.sollato.tablet.enclipper;

class ProgressUpdateRunnable implements Runnable {
    final EvernoteClipper clipper;
    final int progress;

    ProgressUpdateRunnable(EvernoteClipper clipper, int progress) {
        this.clipper = clipper;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (clipper.progressWidget != null) {
            clipper.progressWidget.setProgress(progress);
        }
    }
}
