// Stand-in for ZBar's Image: a camera frame; the "Y800" format is its luminance plane, one byte a
// pixel, row after row (any chroma bytes after it are ignored).
package net.sourceforge.zbar;

public class Image
{
    final int width;
    final int height;
    byte[] data;

    /**
     * The format is ignored here, unlike ZBar, which records it.
     */
    public Image(int width, int height, String format)
    {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }
}
