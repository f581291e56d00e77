/*
 * Static helpers that encrypt and decrypt strings with AES, using the MD5 digest of a passphrase
 * as a 16-byte key, and that hash strings into Base64. decryptAes inverts encryptAes: both derive
 * the key the same way, and decryptAes Base64-decodes what encryptAes encodes.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil implements IBase
{
	private static String logTag = "Nxt";
	
	public CryptoUtil(IEvent event, String id) {
		id = id.toLowerCase();
	}
	
	@Override
	public void SetId(String id) {
		
	}
		
	/**
	 * Any key string gives a 16-byte digest, so this always runs AES-128, and the Base64 output
	 * may contain line breaks.
	 */
	public static String encryptAes(String text, String key)
	        throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
	        IllegalBlockSizeException, NoSuchPaddingException {
		
	    Log.d(logTag, "Encrypting...");
	    MessageDigest md = MessageDigest.getInstance("MD5");
	    md.update(key.getBytes());
	    byte[] digest = md.digest();

	    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
	    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, "AES"));

	    String encrypted = Base64.encodeToString(cipher.doFinal(text.getBytes()), Base64.DEFAULT);
	    return encrypted;
	}

	/**
	 * Returns the raw digest as Base64, not as hex.
	 */
	public static String hashString(String text, String algorithm, String encoding) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(algorithm == null ? "MD5" : algorithm);
	    md.update(text.getBytes());

	    String hash = null;
	    // Any encoding that contains "wrap", in any case, keeps Base64 line breaks, other values
	    // give one line, and a null encoding throws.
	    if (encoding.toLowerCase().contains("wrap"))
	    	hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
	    else 
	    	hash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
	    
	    return hash;
	}
	
	public static String decryptAes( String text, String key)
	        throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
	        IllegalBlockSizeException, NoSuchPaddingException {
		
	    Log.d(logTag, "Decrypting...");
	    MessageDigest md = MessageDigest.getInstance("MD5");
	    md.update(key.getBytes());
	    byte[] digest = md.digest();

	    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
	    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest, "AES"));
	    // DEFAULT decoding accepts the line breaks that encryptAes emits, and a wrong key normally
	    // fails the padding check with BadPaddingException.
	    String decrypted = new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)));
	    return decrypted;
	}
	
}
