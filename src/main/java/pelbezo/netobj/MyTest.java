/*
 * Runs one sequential main that exercises several helpers. It calls two property methods that give
 * back a fixed string, then sends an HTTP GET to a URL built from local values and prints the
 * response body. Next it reads typed values from a hand-filled byte buffer through
 * LEDataInputStream, and writes a byte, an int and a string through LEDataOutputStream into an
 * in-memory stream. Each stage prints its results to standard output. HTTP failures are printed
 * and the run continues, but an IOException in the reading block ends main before the writing
 * stage.
 */
package pelbezo.netobj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class MyTest {
                    /**
                     * Each call builds a new String object from the literal, so two calls give
                     * distinct objects that are still equal by equals.
                     */
                    public static Object ParseProperty(){
                                    return new String("发现之旅");
                    }

                    /**
                     * The argument is never read and the built string is discarded, so every call
                     * only returns true.
                     */
                    public static boolean ParseProperty1(Object obj){
                                    new String("发现之旅");

                                    return true;
                    }

                    public static void main(String[] args) {
                                    Object obj = null;
                                    String strText = "";

                                    ParseProperty1(obj);
                                    System.out.println("strText:"+(String)obj);


                                    // The cast on the next line succeeds because ParseProperty
                                    // returns a String; any other return type would throw
                                    // ClassCastException there.
                                    obj  = ParseProperty();
                                    strText = (String)obj;
                                    System.out.println("strText:"+strText);

                                    int   nUserID = 11;
                                    long  nWebUserID = 22;
                                    int   nRoomID = 33;

                                    String strServerIP = "127.0.0.1";
                                    int    nWebServerPort=8080;
                                    String strFileID = "file_id";
                                    
                                    strText = String.format("http://%s:%d/get_bkimg?file_id=%s&user_id=%d&web_id=%d&room_id=%d",strServerIP,nWebServerPort,strFileID,nUserID,nWebUserID,nRoomID);

                                    HttpGet httpRequest = new HttpGet(strText);        
                                    HttpClient httpclient	=new DefaultHttpClient();
                                    try
                                    {
			                                    HttpResponse httpResponse = httpclient.execute(httpRequest);
			                                    httpResponse.getStatusLine().getStatusCode();
			                                    // EntityUtils.toString reads the whole body into
			                                    // memory and decodes it with the charset named in
			                                    // the response Content-Type.
			                                    String strResult = EntityUtils.toString(httpResponse.getEntity());
			                                    System.out.println("strResult:"+strResult);
	
	                                    }catch(ClientProtocolException e){e.printStackTrace();}
	                                    catch(IOException e){e.printStackTrace();}
	                                    catch(Exception e){e.printStackTrace();}



                                    int j;
                                    byte b;
                                    ByteArrayInputStream is;
                                    ByteArrayOutputStream os;



                                    // Java zero-fills a new array, so every element not assigned
                                    // below stays 0. The layout has to match the order of the
                                    // reads further down, because ByteArrayInputStream hands out
                                    // bytes one after another and each read starts where the last
                                    // one stopped.
                                    byte []buf = new byte[19];
                                    buf[0] = 1;
                                    buf[1] = 2;
                                    buf[2] = 3;
                                    buf[5] = 4;

                                    buf[9] = (byte)0xD6;
                                    buf[10] = (byte)0xD0;
                                    buf[11] = (byte)0xB9;
                                    buf[12] = (byte)0xFA;

                                    buf[13] = 4;

                                    buf[15] = (byte)0xD6;
                                    buf[16] = (byte)0xD0;
                                    buf[17] = (byte)0xB9;
                                    buf[18] = (byte)0xFA;


                                    is	= new ByteArrayInputStream(buf);
                                    LEDataInputStream ledis;
				
                                    ledis = new LEDataInputStream(is);

				
                                    try
                                    {
			                                WGuid wgguid = new WGuid();
			                                wgguid.generateGuID();
			                                System.out.println(wgguid.toString());

			                                wgguid = new WGuid();
			                                wgguid.fromStr("12345678901234567890123456789012");
			                                System.out.println(wgguid.toString());

			                                int nNum  = 123;		      
			                                // For 123 this yields "7b", which becomes "7B" after
			                                // toUpperCase.
			                                String strHex  = Integer.toHexString(nNum); 	
			                                strHex = strHex.toUpperCase();
			                                System.out.println(strHex);


			                                b = ledis.readByte();
			                                System.out.println(b);

			                                j = ledis.readInt();
			                                System.out.println(j);


			                                strText = ledis.readVPString();
			                                System.out.println(strText);

			                                strText = ledis.readVPShortString();
			                                System.out.println(strText);

                                    } catch(IOException x) 
                                    {
                                            System.out.println("Unexpected IOException opening LEDataInputStream");
				                            // Returning here skips the output-stream block, so a
				                            // failed read is the last thing main does.
				                            return;
                                    }	



                                    try
                                    {
                                         os =new java.io.ByteArrayOutputStream();				
                                         // Everything written through ledos lands in the in-memory
                                         // buffer of os rather than in a file or socket.
                                         LEDataOutputStream ledos = new LEDataOutputStream(os);
                                         ledos.writeByte(1);
                                         ledos.writeInt(16909060);

                                         strText = "中国";
                                         ledos.writeVPString(strText);

                                         os.toByteArray();
                                        

				

                                    } catch(IOException x) 
                                    {
                                           // This handler does not return, unlike the reading one,
                                           // but the writing block is the last step, so main ends
                                           // either way.
                                           System.out.println("Unexpected IOException opening LEDataOutputStream");

                                    }
		


                    }
}
