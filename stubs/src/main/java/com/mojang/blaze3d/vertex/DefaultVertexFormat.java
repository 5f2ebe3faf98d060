/*
 * Defines only a handful of the formats that Blaze3D's DefaultVertexFormat holds.
 */
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.vertex.VertexFormat.Element;

/** Stand-in for Blaze3D's DefaultVertexFormat. */
public final class DefaultVertexFormat {
    public static final VertexFormat EMPTY = new VertexFormat();
    public static final VertexFormat POSITION = new VertexFormat(Element.POSITION);
    public static final VertexFormat POSITION_COLOR = new VertexFormat(Element.POSITION, Element.COLOR);
    public static final VertexFormat POSITION_TEX = new VertexFormat(Element.POSITION, Element.UV0);
    public static final VertexFormat POSITION_TEX_COLOR_NORMAL =
            new VertexFormat(Element.POSITION, Element.UV0, Element.COLOR, Element.NORMAL);
    public static final VertexFormat PARTICLE = new VertexFormat(Element.POSITION, Element.UV0, Element.COLOR, Element.UV2);

    private DefaultVertexFormat() {
    }
}
