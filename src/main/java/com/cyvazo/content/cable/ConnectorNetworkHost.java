package com.cyvazo.content.cable;

import java.util.List;

/** A block entity whose connectors share a network: a cable's whole network, or a plate's own faces. */
public interface ConnectorNetworkHost {
    /** Every connector on the network, this host's included. */
    List<UniversalConnector> networkConnectors();

    /** Changes whenever the network's shape or targets change; stalled rows wait on it. */
    long connectorNetworkVersion();
}
