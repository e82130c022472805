/*
 * Runs elliptic-curve arithmetic over a small prime field (p = 43, generator order 31) and builds
 * point encryption, public-key derivation and a signature check on top of it. Every point
 * operation writes its result into the shared static fields Rx and Ry rather than returning it, so
 * callers copy those values out before starting the next operation. multiply and multiplyG drive
 * ECdouble and ECadd, which take their inverses from modinv; modinvn inverts modulo the group
 * order for the signature formulas.
 */
package elvilio;

import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

public class Test {


    
    
    /**
     * With Acurve = 0 and G = (2, 12), the generator fixes b: 12^2 = 144 ≡ 15 and 2^3 = 8 mod 43,
     * so b ≡ 7.
     */
    public static BigInteger Pcurve = new BigInteger("43"); // Field prime
    public static BigInteger N = new BigInteger("31"); // Order of the generator point
    public static BigInteger Gx = new BigInteger("2"); // Generator point
    public static BigInteger Gy = new BigInteger("12");
    public static BigInteger Acurve = new BigInteger("0"); // Curve coefficient a in y^2 = x^3 + Acurve * x + b
    /**
     * Result registers for every point routine; they hold only the latest result and the next
     * operation overwrites them.
     */
    public static BigInteger Rx = BigInteger.ZERO;
    public static BigInteger Ry = BigInteger.ZERO;

    /**
     * Returns {kG, k*pub + Msg} as four coordinates, using the nonce k = ty; kG is copied into
     * Encrypt[0..1] before multiplyG reuses Rx and Ry.
     */
    public static BigInteger[] Encrypted(BigInteger Msg[], BigInteger pub[],int ty){
        
        try {
            BigInteger[] Encrypt = new BigInteger[4];
            
            boolean bl;
            do {
                bl = true;

                BigInteger sTmp = new BigInteger(ty+"");
                
                multiply(sTmp);    
                
                Encrypt[0] = Rx;
                Encrypt[1] = Ry;
                
                multiplyG(sTmp,pub[0],pub[1]);
                
                ECadd(Rx,Ry,Msg[0],Msg[1]);
                
                Encrypt[2] = Rx;
                Encrypt[3] = Ry;
                
            } while (!bl);
                
            
            
           return Encrypt;
        } catch (Exception ex) {
            Logger.getLogger(ElviLio.class.getName()).log(Level.SEVERE, null, ex);
        }
    
            
    return null;
    }

    /**
     * Computes C2 - priv*C1: since priv*C1 = priv*k*G = k*pub, this removes the mask. Negating Ry
     * forms (x, -y), and the final mod in ECadd brings the negative value back into range.
     */
    public static BigInteger[] Decrypted(BigInteger encrypt[], BigInteger priv){

        multiplyG(priv,encrypt[0],encrypt[1]);
        
        ECadd(Rx,new BigInteger("-"+Ry),encrypt[2],encrypt[3]);
        
       return new BigInteger[]{Rx, Ry};
    }
    
    public static BigInteger[] toPK(BigInteger priv){
        multiply(priv);
        
        return new BigInteger[]{Rx, Ry};
    }
    
    /**
     * Produces (r, s) with r = (kG).x mod N and s = k^-1 (data + priv*r) mod N for k = 15. Here
     * k^-1 = 29, because 15*29 = 435 ≡ 1 mod 31.
     */
    public static BigInteger[] signature(BigInteger data, BigInteger priv){
        try {
        BigInteger[] signature = new BigInteger[2];
        BigInteger sTmp;
        BigInteger sTmp_inv;
        BigInteger sT1;

            while(true){
                sTmp = new BigInteger("15");
                        
                        System.out.println("stmp="+sTmp);
                
                multiply(sTmp);  
                
                signature[0] = Rx.mod(N);
                
                if(signature[0].compareTo(BigInteger.ZERO)==0)continue;
                
                sTmp_inv = modinvn(sTmp);
                
                sT1 = sTmp_inv.multiply(priv.multiply(signature[0]).add(data)).mod(N);
                
                if(sT1.compareTo(BigInteger.ZERO)!=0){
                    signature[1] = sT1;
                    
                    return signature;
                }
                
            }
        }    catch (Exception ex) {
            Logger.getLogger(ElviLio.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return null;
    }
    
    
    /**
     * Accepts when (u1*G + u2*pub).x mod N equals r, with w = s^-1, u1 = data*w and u2 = r*w, all
     * mod N. u1*G is saved before multiplyG overwrites Rx and Ry.
     */
    public static boolean verification(BigInteger data, BigInteger signature[], BigInteger pub[]){
        
        // Reject unless 0 < signature[i] <= N-1
        if(signature[0].compareTo(BigInteger.ZERO)==0 | signature[0].compareTo(N.subtract(BigInteger.ONE))==1) return false;
        if(signature[1].compareTo(BigInteger.ZERO)==0 | signature[1].compareTo(N.subtract(BigInteger.ONE))==1) return false;
        
        BigInteger[] u1P = new BigInteger[2];
        BigInteger[] u2Q = new BigInteger[2];
        
        BigInteger w = modinvn(signature[1]).mod(N);
        System.out.println("w="+w);
        BigInteger u1 = w.multiply(data).mod(N);
        BigInteger u2 = w.multiply(signature[0]).mod(N);
        
        System.out.println("u1="+u1);
        System.out.println("u2="+u2);
        
        multiply(u1);
        
        System.out.println("u1P "+Rx+" "+Ry);
        
        u1P[0]=Rx;
        u1P[1]=Ry;
        
        multiplyG(u2,pub[0],pub[1]);
        
        System.out.println("u2Q "+Rx+" "+Ry);
        
        u2Q[0]=Rx;
        u2Q[1]=Ry;
        
        ECadd(u1P[0],u1P[1],u2Q[0],u2Q[1]);
        
        System.out.println("uG + vQ "+Rx+" "+Ry);
        
        BigInteger v = Rx.mod(N);
        
        if(v.compareTo(signature[0])==0)return true;
        
        return false;
    }

    
    /**
     * Extended Euclid modulo N: low and high follow the remainders of (a mod N, N), while lm and
     * hm track the coefficient of a. For a = 15, ratio 2 leaves remainder 1 with coefficient -2,
     * which gives -2 mod 31 = 29. For a ≡ 0 the loop is skipped and 1 is returned.
     */
    public static BigInteger modinvn(BigInteger a) {
          BigInteger n = N;
          BigInteger lm = BigInteger.ONE, hm = BigInteger.ZERO;
          BigInteger low = a.mod(n), high = n;
          BigInteger ratio,nm,neW;
          
          while (low.compareTo(BigInteger.ONE)==1) {
            ratio = high.divide(low);
            
            nm = hm.subtract(lm.multiply(ratio));
            neW = high.subtract(low.multiply(ratio));
            
            hm = lm;
            high = low;
            
            lm = nm;
            low = neW;
          }
          
          return lm.mod(n);
        }
    
        /**
         * Same inverse taken modulo Pcurve, used for slope denominators; modinv(24) = 9, since
         * 24*9 = 216 = 5*43 + 1.
         */
        public static BigInteger modinv(BigInteger a) {
          BigInteger n = Pcurve;
          BigInteger lm = BigInteger.ONE, hm = BigInteger.ZERO;
          BigInteger low = a.mod(n), high = n;
          BigInteger ratio,nm,neW;
          
          while (low.compareTo(BigInteger.ONE)==1) {
            ratio = high.divide(low);
            
            nm = hm.subtract(lm.multiply(ratio));
            neW = high.subtract(low.multiply(ratio));
            
            hm = lm;
            high = low;
            
            lm = nm;
            low = neW;
          }
          
          return lm.mod(n);
        }
    
    /**
     * Chord addition for two points with different x: λ = (y2 - y1)/(x2 - x1), x3 = λ^2 - x1 - x2
     * and y3 = λ(x1 - x3) - y1, all mod Pcurve. a0 and a1 keep the first point because x1 and y1
     * are reused as scratch, and because callers often pass Rx and Ry themselves.
     */
    public static void ECadd( BigInteger x1, BigInteger y1, BigInteger x2, BigInteger y2 )
    {
        BigInteger a0=x1;
        BigInteger a1=y1;
        
        
         BigInteger L1 = y2.subtract(a1);
         BigInteger  L2 = modinv(x2.subtract(a0));
         BigInteger  L3 = L1.multiply(L2);
        
         x1 = L3.multiply(L3);
         x1 = x1.subtract(a0);
         x1 = x1.subtract(x2);
         Rx = x1.mod(Pcurve);
        
         BigInteger t1 = a0.subtract(Rx);
         BigInteger t2 = L3.multiply(t1);
         y1 = t2.subtract(a1);
         Ry = y1.mod(Pcurve);
    }
    
    /**
     * Doubles Rx, Ry in place with λ = (3x^2 + Acurve)/(2y); a0 and a1 keep the input because Rx
     * changes before Ry is computed. For G = (2, 12): λ = 12*9 ≡ 22, x = 480 ≡ 7 and y = -122 ≡ 7,
     * so 2G = (7, 7).
     */
    public static void ECdouble()
    {
        BigInteger a0=Rx;
        BigInteger a1=Ry;
        BigInteger _2 = new BigInteger("2");
        BigInteger _3 = new BigInteger("3");

        //3x^2 + Acurve
         BigInteger L1 = Rx.multiply(Rx);
         L1 = L1.multiply(_3);
         L1 = L1.add(Acurve);
        
        //1 / 2y
         BigInteger L2 = modinv(_2.multiply(Ry));
        
        //(3x^2 + Acurve) / 2y
         L1 = L1.multiply(L2);
         L1 = L1.mod(Pcurve);
        
         BigInteger L3 = L1.multiply(L1);
         BigInteger L4 =  _2.multiply(Rx);
         Rx = L3.subtract(L4);
         
         Rx = Rx.mod(Pcurve);

         L3 = a0.subtract(Rx);
         L4 = L1.multiply(L3);
         Ry = L4.subtract(a1);
         Ry = Ry.mod(Pcurve);
    }

    
public static byte[] hexToBytes(String hexString) 
 {
   HexBinaryAdapter adapter = new HexBinaryAdapter();
   byte[] bytes = adapter.unmarshal(hexString);
   return bytes;
 }
	
 /**
  * The 0xff mask maps a negative byte to 0..255, and a single digit gets a leading '0', so byte -1
  * becomes "ff" and byte 10 becomes "0a".
  */
 public static String bytesToHex(byte[] hash) 
 {
     StringBuffer hexString = new StringBuffer();
     for (int i=0;i<hash.length;i++) {
         String hex=Integer.toHexString(0xff & hash[i]);
         if(hex.length()==1) hexString.append('0');
         hexString.append(hex);
   }
        
        return hexString.toString();
    } 
    
    /**
     * Left-to-right double-and-add starting from G: the leading bit is the starting G, then each
     * later bit doubles and a 1 bit also adds G. Binary 101 gives G, then 2G, then 4G + G = 5G. A
     * scalar of 0 or above N only prints a message and leaves Rx and Ry unchanged.
     */
    public static void multiply(BigInteger scalar){
        
        if( scalar.compareTo(BigInteger.ZERO)==0 || scalar.compareTo(N)==1 )
        {
            System.out.println( "Invalid Scalar/Private Key" );
            return;
        }
        
        char[] scalarBin = scalar.toString(2).toCharArray();
        
        
        Rx = Gx;
        Ry = Gy;
                
        for (int i = 1; i < scalarBin.length; i++) {
            ECdouble();
            if( scalarBin[i]=='1' ) ECadd( Rx, Ry, Gx, Gy );
        }
    
    }
    
    /**
     * Same double-and-add over the base (xg, yg), used for k*pub, priv*C1 and u2*pub.
     */
    public static void multiplyG(BigInteger scalar,BigInteger xg,BigInteger yg){
        
        if( scalar.compareTo(BigInteger.ZERO)==0 || scalar.compareTo(N)==1 )
        {
            System.out.println( "Invalid Scalar/Private Key" );
            return;
        }
        
        char[] scalarBin = scalar.toString(2).toCharArray();
        
        
        Rx = xg;
        Ry = yg;
        
        for (int i = 1; i < scalarBin.length; i++) {
            ECdouble();
            if( scalarBin[i]=='1' ) ECadd( Rx, Ry, xg, yg );
        }
    
    }


}
