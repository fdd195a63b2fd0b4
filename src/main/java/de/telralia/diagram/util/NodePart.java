package de.telralia.diagram.util;

/**
 * Enum with relevant parts of each block.
 */
public enum NodePart {
    /**
     * Reordering these constants changes their ordinal values.
     */
    None,
    Object,
	TopLeft,
	TopCenter,
	TopRight,
	CenterLeft,
	CenterRight,
	BottomLeft,
	BottomCenter,
	BottomRight
}
