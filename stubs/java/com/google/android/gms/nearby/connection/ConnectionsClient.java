// Stand-in for Google Nearby Connections (not served by any registry): a radio link between the
// ConnectionsClients of this process. A static registry holds the clients that are advertising
// and those that are discovering; a discoverer finds every other client advertising the same
// service id with the same Strategy, whichever started first. Connections are links kept on both
// sides. Every callback is posted to the main Looper, and every Task completes at once (its
// listeners run on the main thread); failures are ApiExceptions whose message starts with the
// Nearby status code (8001 already advertising, 8002 already discovering, 8003 already connected,
// 8011 unknown endpoint).
package com.google.android.gms.nearby.connection;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConnectionsClient {

    private static final int STATUS_OK = 0;
    private static final int STATUS_ERROR = 13;
    private static final int STATUS_ALREADY_ADVERTISING = 8001;
    private static final int STATUS_ALREADY_DISCOVERING = 8002;
    private static final int STATUS_ALREADY_CONNECTED_TO_ENDPOINT = 8003;
    private static final int STATUS_ENDPOINT_UNKNOWN = 8011;

    private static final Object LOCK = new Object();
    private static final List<ConnectionsClient> ADVERTISERS = new ArrayList<>();
    private static final List<ConnectionsClient> DISCOVERERS = new ArrayList<>();
    private static int nextEndpointNumber = 1;

    private final String endpointId;

    private String advertisingServiceId;
    private Strategy advertisingStrategy;
    private ConnectionLifecycleCallback advertisingCallback;

    private String discoveryServiceId;
    private Strategy discoveryStrategy;
    private EndpointDiscoveryCallback discoveryCallback;
    private final Set<String> foundEndpointIds = new HashSet<>();

    private final Map<String, Link> links = new HashMap<>();

    /**
     * Made by Nearby.getConnectionsClient, one per Context. The endpoint id is what the other
     * clients see this one as.
     */
    public ConnectionsClient() {
        synchronized (LOCK) {
            // Endpoint ids here come from a process-wide counter padded to four digits ("0001",
            // "0002" and so on), whereas in the library they are assigned by the Nearby service.
            endpointId = String.format("%04d", nextEndpointNumber++);
        }
    }

    /**
     * The name argument, here and in requestConnection, is never used, so peers get no endpoint
     * name. In the library that name reaches them in DiscoveredEndpointInfo and ConnectionInfo.
     */
    public Task<Void> startAdvertising(String name, String serviceId, ConnectionLifecycleCallback callback, AdvertisingOptions options) {
        synchronized (LOCK) {
            if (ADVERTISERS.contains(this)) {
                return failure(STATUS_ALREADY_ADVERTISING);
            }
            advertisingServiceId = serviceId;
            advertisingStrategy = options.strategy;
            advertisingCallback = callback;
            ADVERTISERS.add(this);

            for (ConnectionsClient discoverer : DISCOVERERS) {
                discoverer.find(this);
            }
        }
        return Tasks.forResult(null);
    }

    public void stopAdvertising() {
        synchronized (LOCK) {
            if (!ADVERTISERS.remove(this)) {
                return;
            }
            for (ConnectionsClient discoverer : DISCOVERERS) {
                if (discoverer.foundEndpointIds.remove(endpointId)) {
                    final EndpointDiscoveryCallback callback = discoverer.discoveryCallback;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onEndpointLost(endpointId);
                        }
                    });
                }
            }
        }
    }

    public Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback callback, DiscoveryOptions options) {
        synchronized (LOCK) {
            if (DISCOVERERS.contains(this)) {
                return failure(STATUS_ALREADY_DISCOVERING);
            }
            discoveryServiceId = serviceId;
            discoveryStrategy = options.strategy;
            discoveryCallback = callback;
            DISCOVERERS.add(this);

            for (ConnectionsClient advertiser : ADVERTISERS) {
                find(advertiser);
            }
        }
        return Tasks.forResult(null);
    }

    public void stopDiscovery() {
        synchronized (LOCK) {
            DISCOVERERS.remove(this);
            foundEndpointIds.clear();
        }
    }

    public Task<Void> requestConnection(String name, final String endpointId, final ConnectionLifecycleCallback callback) {
        synchronized (LOCK) {
            ConnectionsClient advertiser = null;
            for (ConnectionsClient candidate : ADVERTISERS) {
                if (candidate != this && candidate.endpointId.equals(endpointId)) {
                    advertiser = candidate;
                }
            }
            if (advertiser == null) {
                return failure(STATUS_ENDPOINT_UNKNOWN);
            }
            if (links.containsKey(endpointId) || advertiser.links.containsKey(this.endpointId)) {
                return failure(STATUS_ALREADY_CONNECTED_TO_ENDPOINT);
            }

            final ConnectionLifecycleCallback advertiserCallback = advertiser.advertisingCallback;
            links.put(endpointId, new Link(advertiser, callback));
            advertiser.links.put(this.endpointId, new Link(this, advertiserCallback));

            post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectionInitiated(endpointId, new ConnectionInfo());
                }
            });
            post(new Runnable() {
                @Override
                public void run() {
                    advertiserCallback.onConnectionInitiated(ConnectionsClient.this.endpointId, new ConnectionInfo());
                }
            });
        }
        return Tasks.forResult(null);
    }

    /**
     * The connection is made once both sides have accepted: each side's lifecycle callback then
     * gets onConnectionResult with status 0.
     */
    public Task<Void> acceptConnection(final String endpointId, PayloadCallback payloadCallback) {
        synchronized (LOCK) {
            final Link link = links.get(endpointId);
            if (link == null) {
                return failure(STATUS_ENDPOINT_UNKNOWN);
            }
            link.payloadCallback = payloadCallback;
            link.accepted = true;

            final Link peerLink = link.peer.links.get(this.endpointId);
            if (peerLink != null && peerLink.accepted && !link.connected) {
                link.connected = true;
                peerLink.connected = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        link.lifecycleCallback.onConnectionResult(endpointId, new ConnectionResolution(new Status(STATUS_OK)));
                    }
                });
                post(new Runnable() {
                    @Override
                    public void run() {
                        peerLink.lifecycleCallback.onConnectionResult(ConnectionsClient.this.endpointId, new ConnectionResolution(new Status(STATUS_OK)));
                    }
                });
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Hands a copy of the bytes to the peer's PayloadCallback, with this client's endpoint id.
     */
    public Task<Void> sendPayload(String endpointId, Payload payload) {
        synchronized (LOCK) {
            Link link = links.get(endpointId);
            Link peerLink = link == null ? null : link.peer.links.get(this.endpointId);
            if (link == null || !link.connected || peerLink == null) {
                return failure(STATUS_ENDPOINT_UNKNOWN);
            }

            final PayloadCallback peerCallback = peerLink.payloadCallback;
            final byte[] bytes = payload.asBytes().clone();
            post(new Runnable() {
                @Override
                public void run() {
                    peerCallback.onPayloadReceived(ConnectionsClient.this.endpointId, Payload.fromBytes(bytes));
                }
            });
        }
        return Tasks.forResult(null);
    }

    /**
     * Stops advertising and discovery and drops every link. Connected peers get onDisconnected;
     * peers still setting up a connection get onConnectionResult with status 13 (error).
     */
    public void stopAllEndpoints() {
        stopAdvertising();
        stopDiscovery();

        synchronized (LOCK) {
            for (Link link : links.values()) {
                final Link peerLink = link.peer.links.remove(endpointId);
                if (peerLink == null) {
                    continue;
                }
                if (peerLink.connected) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            peerLink.lifecycleCallback.onDisconnected(endpointId);
                        }
                    });
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            peerLink.lifecycleCallback.onConnectionResult(endpointId, new ConnectionResolution(new Status(STATUS_ERROR)));
                        }
                    });
                }
            }
            links.clear();
        }
    }

    /**
     * Called with LOCK held: reports the advertiser to this discoverer once per advertising.
     */
    private void find(final ConnectionsClient advertiser) {
        if (advertiser == this
                || !advertiser.advertisingServiceId.equals(discoveryServiceId)
                || advertiser.advertisingStrategy != discoveryStrategy
                || !foundEndpointIds.add(advertiser.endpointId)) {
            return;
        }

        final EndpointDiscoveryCallback callback = discoveryCallback;
        final String serviceId = advertiser.advertisingServiceId;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onEndpointFound(advertiser.endpointId, new DiscoveredEndpointInfo(serviceId));
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Task<Void> failure(int statusCode) {
        return Tasks.forException(new ApiException(new Status(statusCode)));
    }

    private static final class Link {

        final ConnectionsClient peer;
        final ConnectionLifecycleCallback lifecycleCallback;
        PayloadCallback payloadCallback;
        boolean accepted;
        boolean connected;

        Link(ConnectionsClient peer, ConnectionLifecycleCallback lifecycleCallback) {
            this.peer = peer;
            this.lifecycleCallback = lifecycleCallback;
        }
    }
}
