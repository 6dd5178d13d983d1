/*
 * Base for objects serialised to a VPByteStream. It has default old-format hooks that reuse the
 * current format, and a clone that copies state through an in-memory round trip.
 */
package pelbezo.netobj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class ArchiveObj {
   public void decodeOldData(VPByteStream is) throws IOException {
      decode(is);
   }

   public void encodeOldData(VPByteStream os) throws IOException {
      encode(os);
   }

   public abstract void decode(VPByteStream is) throws IOException;

   public abstract void encode(VPByteStream os) throws IOException;

   /**
    * Clears this object, encodes pObj into a byte array and decodes that array here. On
    * IOException it returns false, and this object may be left partly decoded.
    */
   public boolean clone(ArchiveObj pObj) {
      cleanObject();
      try {
         ByteArrayOutputStream os = new ByteArrayOutputStream();
         VPByteStream ledos = new VPByteStreamImpl( os );
         pObj.encode(ledos);
         ByteArrayInputStream is = new ByteArrayInputStream( os.toByteArray() );
         VPByteStream ledis = new VPByteStreamImpl( is );
         this.decode(ledis);
      }catch( IOException e ) {
         return false;
      }
      return true;
   }

   public void cleanObject() {
   }
}
