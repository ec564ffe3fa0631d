/*
 * Defers a call to the service's play method with the stored name until the runnable is run.
 */
package vellerel.kaviarasu.songs;

final class PlayRunnable implements Runnable {
    final AudioService service;
    final String name;

    PlayRunnable(AudioService service, String name) {
        this.service = service;
        this.name = name;
    }

    public final void run() {
        this.service.play(this.name);
    }
}
