package de.telralia.diagram.util;

/**
 * Enum with relevant parts of each edge.
 */
public enum EdgePart {
    /**
     * Reordering these constants changes their ordinal values.
     */
    None,
    Section,
	Waypoint,
	Startpoint,
	Endpoint
}
