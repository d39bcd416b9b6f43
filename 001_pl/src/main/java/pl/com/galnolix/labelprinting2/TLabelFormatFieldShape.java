/*
 * Immutable shape field for a label. The corner points, colours and layer live in the
 * ALabelFormatField superclass, and the outline thickness, line type, corner radii, shape kind and
 * fill flag are kept here and returned unchanged by the getters. TLabelFormatSaver.kksReadShape
 * builds one from each 27-byte KKS shape record.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.Color;

class TLabelFormatFieldShape extends ALabelFormatField implements ILabelFormatFieldShape {

    private final int lineThickDmm;

    private final ELineType lineType;

    private final int radiusX;

    private final int radiusY;

    private final EShapeType shapeType;

    private final boolean filled;

    /**
     * Takes the dash colour before the fill colour but hands them to the superclass fill first.
     * kksReadShape passes the record's background as colorDash and its foreground as colorFill.
     */
    TLabelFormatFieldShape(int leftTopX, int leftTopY,
            int rightBottomX, int rightBottomY,
            final Color colorDash, final Color colorFill,
            ELayer layer,
            int lineThickDmm,
            ELineType lineType,
            int radiusX, int radiusY,
            EShapeType shapeType,
            boolean filled) {

        super(leftTopX, leftTopY,
                rightBottomX, rightBottomY,
                colorFill, colorDash,
                layer);

        this.lineThickDmm = lineThickDmm;
        this.lineType = lineType;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.shapeType = shapeType;
        this.filled = filled;
    }

    @Override
    public int LineThickDmm() {
        return this.lineThickDmm;
    }

    @Override
    public ELineType getLineType() {
        return this.lineType;
    }

    @Override
    public int getRadiusX() {
        return this.radiusX;
    }

    @Override
    public int getRadiusY() {
        return this.radiusY;
    }

    @Override
    public EShapeType getShapeType() {
        return this.shapeType;
    }

    @Override
    public boolean getFilled() {
        return this.filled;
    }
}
