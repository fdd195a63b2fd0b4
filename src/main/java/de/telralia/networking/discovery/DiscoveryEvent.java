package de.telralia.networking.discovery;

import de.telralia.networking.xmlcommunication.AbstractXMLSegment;

/**
 * Klasse für alle Ereignisse, die über den Discovery Channel übertragen werden dürfen.
 * 
 */
public abstract class DiscoveryEvent extends AbstractXMLSegment {

}
