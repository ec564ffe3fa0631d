/*
 * Defers a call to the service's stop method with the stored name until the runnable is run.
 */
package vellerel.kaviarasu.songs;

final class StopRunnable implements Runnable {
    final AudioService service;
    final String name;

    StopRunnable(AudioService service, String name) {
        this.service = service;
        this.name = name;
    }

    public final void run() {
        this.service.stop(this.name);
    }
}
