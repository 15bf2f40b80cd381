// Stand-in for ZBar's ImageScanner (native code, not loadable here): hands the Y800 frame to
// zxing, which decodes QR codes and the other formats it knows.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner
{
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet();

    /** zxing reads every row and column, so the density settings have nothing to change. */
    public void setConfig(int symbology, int config, int value)
    {
    }

    /** Returns the number of codes found in the frame. */
    public int scanImage(Image image)
    {
        results = new SymbolSet();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try
        {
            // This finds at most one code, while ZBar reports every code in the frame.
            results.symbols.add(new Symbol(reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
        }
        catch (ReaderException e)
        {
            // no code in this frame
        }
        return results.symbols.size();
    }

    public SymbolSet getResults()
    {
        return results;
    }
}
