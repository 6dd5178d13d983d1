/*
 * Holds a font description stored as a length-prefixed block whose first 60 bytes are five ints,
 * eight single bytes and a 32-byte face name in GBK. decode keeps the whole raw block alongside
 * the parsed fields. encode writes the fields back, followed by any bytes past the 60, so trailing
 * data round-trips unchanged.
 */
package pelbezo.docview.penobj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.VPByteStreamImpl;

class LOGFONT extends ArchiveObj
{
    int lfHeight = -20;
    int lfWidth ;
    int lfEscapement ;
    int lfOrientation ;
    int lfWeight ;
    byte lfItalic ;
    byte lfUnderline ;
    byte lfStrikeOut ;
    byte lfCharSet ;
    byte lfOutPrecision ;
    byte lfClipPrecision ;
    byte lfQuality ;
    byte lfPitchAndFamily ;
    String lfFaceName ;
    int LF_FACESIZE = 32;
    int readlength = 0;
    byte[] readblock = null;

    @Override
    public void decode(VPByteStream is)  throws IOException
    {
        // A negative length is rejected before any buffer is allocated.
        readlength = is.readInt();
        if( readlength<0 ) {
            throw new IOException("invalid font data length: " + readlength);
        }
        byte[] font_style = readBytes(is, readlength);
        readblock = font_style;
        ByteArrayInputStream font_is = new ByteArrayInputStream( font_style );
        VPByteStreamImpl ledis = new VPByteStreamImpl(font_is);

        lfHeight = ledis.readInt();
        lfWidth = ledis.readInt();
        lfEscapement = ledis.readInt();
        lfOrientation = ledis.readInt();
        lfWeight = ledis.readInt();
        lfItalic = ledis.readByte();
        lfUnderline = ledis.readByte();
        lfStrikeOut = ledis.readByte();
        lfCharSet = ledis.readByte();
        lfOutPrecision = ledis.readByte();
        lfClipPrecision = ledis.readByte();
        lfQuality = ledis.readByte();
        lfPitchAndFamily = ledis.readByte();
        byte[] face_name = new byte[32];
        ledis.readFully(face_name);
        // All 32 bytes are decoded, so zero padding stays in the string as NUL characters, and
        // encode turns them back into zero bytes.
        lfFaceName = new String(face_name,0,32,"GBK");
    }

    private static byte[] readBytes(VPByteStream is, int length) throws IOException
    {
        // Reads in chunks of at most 4096 bytes, so a large declared length only grows the buffer
        // as data actually arrives. Example: length 10000 reads 4096, 4096, then 1808; length 0
        // returns an empty array.
        final int chunkSize = 4096;
        ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(length, chunkSize));
        int remaining = length;
        while (remaining > 0) {
            byte[] part = new byte[Math.min(remaining, chunkSize)];
            is.readFully(part);
            buf.write(part, 0, part.length);
            remaining -= part.length;
        }
        return buf.toByteArray();
    }

    @Override
    public void encode(VPByteStream os)  throws IOException
    {
        // A font that was never decoded writes nothing at all, not even the length.
        if( readlength==0 ) {
            return;
        }

        // This is the length taken from decode. Bytes past the 60 of the fields are written back
        // as read, so the body always has that length.
        os.writeInt( readlength );

        os.writeInt( this.lfHeight);
        os.writeInt( this.lfWidth);
        os.writeInt( this.lfEscapement);
        os.writeInt( this.lfOrientation);
        os.writeInt( this.lfWeight );
        os.writeByte( this.lfItalic);
        os.writeByte( this.lfUnderline);
        os.writeByte( this.lfStrikeOut );
        os.writeByte( this.lfCharSet );
        os.writeByte( this.lfOutPrecision );
        os.writeByte( this.lfClipPrecision );
        os.writeByte( this.lfQuality );
        os.writeByte( this.lfPitchAndFamily );

        byte[] buf_str =this.lfFaceName.getBytes( "GBK" );
        // The face name always takes exactly 32 bytes: longer encodings are cut off and shorter
        // ones are padded with zeros.
        for (int index = 0; index < 32; index++) {

            if (index < buf_str.length) {
                os.writeByte(buf_str[index]);
            } else {
                os.writeByte(0);
            }
        }
        for (int index = 60; index < readlength; index++) {
            os.writeByte(readblock[index]);
        }
    }


}
