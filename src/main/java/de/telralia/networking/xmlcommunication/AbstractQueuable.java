package de.telralia.networking.xmlcommunication;

/** Die abstrakte Klasse AbstractQueuable bildet Kommunikationselemente ab, welche
 *  in einer Queue zwischengespeichert werden. Sie dient nur als Container für
 *  spezialisierte Kommunikationselemente. Es wird davon abgeraten
 *  diese Klasse selbst stand-alone zu verwenden.
 */
public abstract class AbstractQueuable extends AbstractXMLSegment {

}
