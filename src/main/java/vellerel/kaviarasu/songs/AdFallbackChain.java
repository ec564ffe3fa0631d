/*
 * Keeps one static set of fifteen optional ad network slots and a shared cursor that steps through
 * fallback positions when the current network cannot serve an ad. Every field is static, so all
 * instances of this class share the same networks, the same cursor and the same position tables.
 * The dispatch methods forward Activity start, stop and destroy events to whichever slots are
 * filled. getNextFallbackNetwork advances the cursor, scans the remaining positions for a network
 * to use, registers this object as that network's callback and asks it to draw into its own
 * container inside the given view. resetFallbackIndex puts the cursor back to 0, so the next scan
 * starts again at position 1.
 */
package vellerel.kaviarasu.songs;

import android.app.Activity;
import android.view.View;

/**
 * Holds the ad network instances and picks the next network to try
 * when the current one cannot serve an ad.
 */
public final class AdFallbackChain implements AdNetworkCallback {
    
    // Ad network instances
    private static AdNetworkA fallbackNetwork1;
    private static AdNetworkB fallbackNetwork2;
    private static AdNetworkC fallbackNetwork3;
    private static AdNetworkD fallbackNetwork4;
    private static AdNetworkE fallbackNetwork5;
    private static AdNetworkF fallbackNetwork6;
    private static AdNetworkG fallbackNetwork7;
    private static AdNetworkH fallbackNetwork8;
    private static AdNetworkI fallbackNetwork9;
    private static AdNetworkJ fallbackNetwork10;
    /**
     * Slot eleven holds a NullAdNetwork, which never reports a loaded ad, never shows one and
     * names container id 0, so a lookup for its container finds nothing.
     */
    private static NullAdNetwork fallbackNetwork11;
    private static AdNetworkK fallbackNetwork12;
    private static AdNetworkL fallbackNetwork13;
    private static AdNetworkM fallbackNetwork14;
    private static AdNetworkN fallbackNetwork15;
    
    // Current fallback state
    private static int currentFallbackIndex;
    
    // Configuration constants
    private static final boolean skipFirstSlot = false;
    private static final boolean enableLogging = false;
    
    // Per-network fallback positions, -1 when the network is not used
    private static int adNetworkAIndex = -1;
    private static int adNetworkBIndex = -1;
    private static int adNetworkCIndex = -1;
    private static int adNetworkDIndex = -1;
    private static int adNetworkEIndex = -1;
    private static int adNetworkFIndex = -1;
    /**
     * Only AdNetworkG has a position set in this table, at 0; every other network here is marked
     * unused with -1.
     */
    private static int adNetworkGIndex = 0;
    private static int adNetworkHIndex = -1;
    private static int adNetworkIIndex = -1;
    private static int adNetworkJIndex = -1;
    private static int nullAdNetworkIndex = -1;
    private static int adNetworkKIndex = -1;
    private static int adNetworkLIndex = -1;
    private static int adNetworkMIndex = -1;
    private static int adNetworkNIndex = -1;
    
    // Second set of per-network positions, -1 when unused
    private static int adNetworkAAltIndex = -1;
    private static int adNetworkBAltIndex = -1;
    private static int adNetworkCAltIndex = -1;
    private static int adNetworkDAltIndex = -1;
    private static int adNetworkEAltIndex = -1;
    private static int adNetworkFAltIndex = -1;
    private static int adNetworkGAltIndex = -1;
    private static int adNetworkHAltIndex = -1;
    private static int adNetworkIAltIndex = -1;
    private static int adNetworkJAltIndex = -1;
    private static int nullAdNetworkAltIndex = -1;
    private static int adNetworkKAltIndex = -1;
    private static int adNetworkLAltIndex = -1;
    private static int adNetworkMAltIndex = -1;
    private static int adNetworkNAltIndex = -1;
    
    private static boolean fallbackLocked = false;
    /**
     * With skipFirstSlot false this is Math.max(0, 9) = 9, so a scan runs from the cursor up to
     * position 9 inclusive; turning the flag on only lifts the lower bound to 1, which still
     * yields 9.
     */
    private static final int maxFallbackIndex = Math.max(skipFirstSlot ? 1 : 0, 9);
    
    /**
     * Dispatches onStart to all network instances
     */
    static void dispatchStart(Activity activity) {
        // Each slot is null-checked because slots are filled on demand; in this class only slot
        // seven is ever assigned, inside getNextFallbackNetwork, so the others stay null unless
        // other code in the package sets them. Slots are visited in a fixed order, one to fifteen.
        if (fallbackNetwork1 != null) fallbackNetwork1.onStart(activity);
        if (fallbackNetwork2 != null) fallbackNetwork2.onStart(activity);
        if (fallbackNetwork3 != null) fallbackNetwork3.onStart(activity);
        if (fallbackNetwork4 != null) fallbackNetwork4.onStart(activity);
        if (fallbackNetwork5 != null) fallbackNetwork5.onStart(activity);
        if (fallbackNetwork6 != null) fallbackNetwork6.onStart(activity);
        if (fallbackNetwork7 != null) fallbackNetwork7.onStart(activity);
        if (fallbackNetwork8 != null) fallbackNetwork8.onStart(activity);
        if (fallbackNetwork9 != null) fallbackNetwork9.onStart(activity);
        if (fallbackNetwork10 != null) fallbackNetwork10.onStart(activity);
        if (fallbackNetwork11 != null) fallbackNetwork11.onStart(activity);
        if (fallbackNetwork12 != null) fallbackNetwork12.onStart(activity);
        if (fallbackNetwork13 != null) fallbackNetwork13.onStart(activity);
        if (fallbackNetwork14 != null) fallbackNetwork14.onStart(activity);
        if (fallbackNetwork15 != null) fallbackNetwork15.onStart(activity);
    }
    
    static void checkNetworksLoaded() {
        if (fallbackNetwork1 != null) {
            AdNetworkA network1 = fallbackNetwork1;
        }
        if (fallbackNetwork2 != null) {
            AdNetworkB network2 = fallbackNetwork2;
        }
        if (fallbackNetwork3 != null) {
            AdNetworkC network3 = fallbackNetwork3;
        }
        if (fallbackNetwork4 != null) {
            AdNetworkD network4 = fallbackNetwork4;
        }
        if (fallbackNetwork5 != null) {
            AdNetworkE network5 = fallbackNetwork5;
        }
        if (fallbackNetwork6 != null) {
            AdNetworkF network6 = fallbackNetwork6;
        }
        if (fallbackNetwork7 != null) {
            AdNetworkG network7 = fallbackNetwork7;
        }
        if (fallbackNetwork8 != null) {
            AdNetworkH network8 = fallbackNetwork8;
        }
        if (fallbackNetwork9 != null) {
            AdNetworkI network9 = fallbackNetwork9;
        }
        if (fallbackNetwork10 != null) {
            AdNetworkJ network10 = fallbackNetwork10;
        }
        if (fallbackNetwork11 != null) {
            NullAdNetwork network11 = fallbackNetwork11;
        }
        if (fallbackNetwork12 != null) {
            AdNetworkK network12 = fallbackNetwork12;
        }
        if (fallbackNetwork13 != null) {
            AdNetworkL network13 = fallbackNetwork13;
        }
        if (fallbackNetwork14 != null) {
            AdNetworkM network14 = fallbackNetwork14;
        }
        if (fallbackNetwork15 != null) {
            AdNetworkN network15 = fallbackNetwork15;
        }
    }
    
    /**
     * Dispatches onStop to all network instances
     */
    static void dispatchStop(Activity activity) {
        // Stop goes to the same slots in the same order as start; a slot filled after
        // dispatchStart ran still receives onStop here, so a network may see onStop without a
        // matching onStart.
        if (fallbackNetwork1 != null) fallbackNetwork1.onStop(activity);
        if (fallbackNetwork2 != null) fallbackNetwork2.onStop(activity);
        if (fallbackNetwork3 != null) fallbackNetwork3.onStop(activity);
        if (fallbackNetwork4 != null) fallbackNetwork4.onStop(activity);
        if (fallbackNetwork5 != null) fallbackNetwork5.onStop(activity);
        if (fallbackNetwork6 != null) fallbackNetwork6.onStop(activity);
        if (fallbackNetwork7 != null) fallbackNetwork7.onStop(activity);
        if (fallbackNetwork8 != null) fallbackNetwork8.onStop(activity);
        if (fallbackNetwork9 != null) fallbackNetwork9.onStop(activity);
        if (fallbackNetwork10 != null) fallbackNetwork10.onStop(activity);
        if (fallbackNetwork11 != null) fallbackNetwork11.onStop(activity);
        if (fallbackNetwork12 != null) fallbackNetwork12.onStop(activity);
        if (fallbackNetwork13 != null) fallbackNetwork13.onStop(activity);
        if (fallbackNetwork14 != null) fallbackNetwork14.onStop(activity);
        if (fallbackNetwork15 != null) fallbackNetwork15.onStop(activity);
    }
    
    static void checkNetworksReady() {
        if (fallbackNetwork1 != null) {
            AdNetworkA network1 = fallbackNetwork1;
        }
        if (fallbackNetwork2 != null) {
            AdNetworkB network2 = fallbackNetwork2;
        }
        if (fallbackNetwork3 != null) {
            AdNetworkC network3 = fallbackNetwork3;
        }
        if (fallbackNetwork4 != null) {
            AdNetworkD network4 = fallbackNetwork4;
        }
        if (fallbackNetwork5 != null) {
            AdNetworkE network5 = fallbackNetwork5;
        }
        if (fallbackNetwork6 != null) {
            AdNetworkF network6 = fallbackNetwork6;
        }
        if (fallbackNetwork7 != null) {
            AdNetworkG network7 = fallbackNetwork7;
        }
        if (fallbackNetwork8 != null) {
            AdNetworkH network8 = fallbackNetwork8;
        }
        if (fallbackNetwork9 != null) {
            AdNetworkI network9 = fallbackNetwork9;
        }
        if (fallbackNetwork10 != null) {
            AdNetworkJ network10 = fallbackNetwork10;
        }
        if (fallbackNetwork11 != null) {
            NullAdNetwork network11 = fallbackNetwork11;
        }
        if (fallbackNetwork12 != null) {
            AdNetworkK network12 = fallbackNetwork12;
        }
        if (fallbackNetwork13 != null) {
            AdNetworkL network13 = fallbackNetwork13;
        }
        if (fallbackNetwork14 != null) {
            AdNetworkM network14 = fallbackNetwork14;
        }
        if (fallbackNetwork15 != null) {
            AdNetworkN network15 = fallbackNetwork15;
        }
    }
    
    /**
     * Dispatches onDestroy to all network instances
     */
    static void dispatchDestroy(Activity activity) {
        // The slots are static and outlive any single Activity, so these same instances stay in
        // place after onDestroy and are the ones the next dispatchStart reaches.
        if (fallbackNetwork1 != null) fallbackNetwork1.onDestroy(activity);
        if (fallbackNetwork2 != null) fallbackNetwork2.onDestroy(activity);
        if (fallbackNetwork3 != null) fallbackNetwork3.onDestroy(activity);
        if (fallbackNetwork4 != null) fallbackNetwork4.onDestroy(activity);
        if (fallbackNetwork5 != null) fallbackNetwork5.onDestroy(activity);
        if (fallbackNetwork6 != null) fallbackNetwork6.onDestroy(activity);
        if (fallbackNetwork7 != null) fallbackNetwork7.onDestroy(activity);
        if (fallbackNetwork8 != null) fallbackNetwork8.onDestroy(activity);
        if (fallbackNetwork9 != null) fallbackNetwork9.onDestroy(activity);
        if (fallbackNetwork10 != null) fallbackNetwork10.onDestroy(activity);
        if (fallbackNetwork11 != null) fallbackNetwork11.onDestroy(activity);
        if (fallbackNetwork12 != null) fallbackNetwork12.onDestroy(activity);
        if (fallbackNetwork13 != null) fallbackNetwork13.onDestroy(activity);
        if (fallbackNetwork14 != null) fallbackNetwork14.onDestroy(activity);
        if (fallbackNetwork15 != null) fallbackNetwork15.onDestroy(activity);
    }
    
    static void dispatchFinish() {}
    
    @Override
    public final void resetFallbackIndex() {
        // The next getNextFallbackNetwork call increments before it scans, so starting from 0 its
        // first position checked is 1.
        currentFallbackIndex = 0;
    }
    
    @Override
    public final void getNextFallbackNetwork(Activity activity, View view) {
        // A null view returns before the cursor moves, so a call with no target view does not use
        // up a fallback position.
        if (view == null) return;
        
        AdNetwork selectedNetwork = null;
        // The cursor is advanced before the scan and stays advanced even when nothing is selected;
        // for example, from 0 a call sets it to 1 and scans positions 1 through 9, and the
        // following call starts at 2.
        int startIndex = currentFallbackIndex + 1;
        currentFallbackIndex = startIndex;
        
        // Find next available network based on configuration
        for (int i = startIndex; i <= maxFallbackIndex; i++) {
            // This branch is taken only when skipFirstSlot is true and the position is -1; it then
            // records that position in the cursor, creates the AdNetworkG instance on first use so
            // later lifecycle dispatches reach it, and selects it.
            if (skipFirstSlot && i == -1) {
                currentFallbackIndex = i;
                if (fallbackNetwork7 == null) {
                    fallbackNetwork7 = new AdNetworkG();
                }
                selectedNetwork = fallbackNetwork7;
                break;
            }
        }
        
        // Set callback and mark the network as a fallback
        if (selectedNetwork != null) {
            // Setting this chain as the callback lets the selected network call back into it
            // through AdNetworkCallback, for example to reset the cursor or request the next
            // fallback; isFallback marks the network as one chosen by this chain rather than the
            // first choice.
            selectedNetwork.callback = this;
            selectedNetwork.isFallback = true;
        }
        
        // Attempt to show ad in view
        if (selectedNetwork != null) {
            // The network supplies its own container id and the ad is shown only when a view with
            // that id is found under the given view; otherwise the call ends with nothing
            // displayed and the cursor already moved on.
            int containerId = selectedNetwork.getContainerId();
            View adContainer = AdViewUtils.findView(view, containerId);
            if (adContainer != null) {
                selectedNetwork.showInView(activity, adContainer);
            }
        }
    }
}
