package de.telralia.networking.xmlcommunication;

/**
 * Klasse, die Eigenschaften aller Network-Events enthält
 */
public abstract class TelraLiaEvent extends AbstractXMLSegment {

    /**
     * nicht durch Events implementiert ist die Rückgabe von "true"; Änderung
     * bei Objekten wie z.B. Chat.
     * 
     * @return Gibt "true" zurrück
     */
    public boolean isMandatory() {
        // Edit overrides this with its own flag.
        return true;
    }

}
