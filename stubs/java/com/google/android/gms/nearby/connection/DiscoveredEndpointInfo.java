// Stand-in for Google Nearby Connections (not served by any registry): what
// onEndpointFound tells about an advertising endpoint.
package com.google.android.gms.nearby.connection;

public final class DiscoveredEndpointInfo {

    private final String serviceId;

    DiscoveredEndpointInfo(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }
}
