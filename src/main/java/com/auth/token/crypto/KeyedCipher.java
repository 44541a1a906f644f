package com.auth.token.crypto;

import com.b.a.cipher.ArrayUtils;
import com.b.a.cipher.CbcMode;
import com.b.a.cipher.CodedException;
import com.b.a.cipher.EntropyPool;
import com.b.a.cipher.Hex;
import com.b.a.cipher.RsaEncryptor;
import com.b.a.cipher.TwoKeyDesEde;

public class KeyedCipher
  extends RsaEncryptor
{
  // static box for obfuscated strings

  private static final String[] strings;

  // key3 holds the random sixteen byte key of the symmetric cipher

  private byte[] key3;

  // iv2 holds the eight byte initialization vector used in CBC mode

  private byte[] iv2;

  // random generator created by initRandom

  private RandomGenerator engine;

  // string initializer
  //
  // the packed text is split into segments, each preceded by its
  // length, and every character is xored with the mask at its
  // position modulo seven

  static
  {
    byte masks [] =
    {
      28, 46, 6, 57, 51, 100, 24
    };

    String[] decoded = new String[4];

    int count = 0;

    String packed = "";

    int packedLength = "".length ();

    char segmentLength = '\u001a';

    int start = 0;

    boolean lastPart = false;

    while (true)
    {
      char[] chars = packed.substring (start, start + segmentLength).toCharArray ();

      int k = 0;

      do
      {
        chars [k] = (char) (masks [k % 7] ^ chars [k]);

        k++;
        }
      while (k < chars.length);

      decoded [count++] = new String (chars).intern ();

      int next = start + segmentLength;

      if (next < packedLength)
      {
        segmentLength = packed.charAt (next);

        start = next + 1;

        continue;
        }

      if (lastPart)
      {
        break;
        }

      // continue with the second packed text

      lastPart = true;

      packed = "";

      packedLength = "".length ();

      segmentLength = '\u001e';

      start = 0;
      }

    strings = decoded;
    }

  // description
  //
  // processes the data in blocks of eight bytes, in CBC mode
  // with the given vector if mode is 2, otherwise block by block

  private byte[] crypt (byte[] key, byte[] iv, byte[] data, int mode)
  {
    byte[] output;

    TwoKeyDesEde des = new TwoKeyDesEde (key);

    boolean enabled = RandomGenerator.enabled;

    output = new byte[data.length];

    if (mode == 2)
    {
      CbcMode cbc = new CbcMode (des);

      cbc.setIv (iv);

      int j = 0;

      if (enabled || (j < output.length))
      {
        do
        {
          cbc.processBlock (data, j, output, j);

          j += 8;
          }
        while (j < output.length);
        }

      cbc.reset ();

      if (!enabled)
      {
        des.reset ();

        return (output);
        }
      }

    int i = 0;

    if (enabled || (i < output.length))
    {
      do
      {
        des.processBlock (data, i, output, i);

        i += 8;
        }
      while (i < output.length);
      }

    des.reset ();

    return (output);
    }

  // description
  //
  // returns the result of transform as an upper case hex string

  public String encryptHex (byte[] key, int mode, int iterations)
    throws CodedException
  {
    return (Hex.encode (transform (key, mode, iterations)).toUpperCase ());
    }

  // description
  //
  // this function generates the keys needed to encrypt,
  // repeating until neither key is rejected as weak

  @Override
  public void initRandom ()
  {
    boolean enabled = RandomGenerator.enabled;

    boolean success = false;

    engine = new RandomGenerator ((byte) 1);

    if (enabled || (success == false))
    {
      do
      {
        engine
        .write (
          key3
          );

        engine
        .write (
          iv2 
          );

        engine
        .write (
          key
          );
        
        EntropyPool
        .normalize (
          key3
          );
        
        EntropyPool
        .normalize (
          key
          );

        if ((EntropyPool.isWeak (key3) == true) || (EntropyPool.isWeak (key) == true))
        {
          }
        else
        {
          success = true;
          }
        }
      while (success == false); 
      }
    }

  public KeyedCipher ()
  {
    key3 = new byte[16];
    iv2 = new byte[8];
    
    engine = null;
    }

  // description
  //
  // copies an eight byte vector into iv2, anything else is rejected

  public void setKey (byte[] iv) 
    throws CodedException
    {
    if (iv != null)
    {
      if (iv
          .length == 8 )
      {
        ArrayUtils
        .copy (
          iv, 
          iv2
          );
        
        return;
        }
      }
    
    throw new CodedException (50, strings [2]);
    }
 
  // description
  // 
  // return true if this mode is valid, otherwise false
  
  public boolean isValidMode (int mode)
  {
    if ((mode < 1) || (mode > 2))
    {
      return (false);
      }

    return (true);
    }

  // description
  // 
  // encrypts with the engine using the current modulus and exponent

  @Override
  public String encrypt () 
    throws CodedException
    {
    if (modulus == null)
    {
      throw new CodedException (30, strings [0]);
      }

    return (engine
            .modPowHex (modulus, exponent));  
    }

  //  description
  //
  //  this function symmetrically encrypts the padded input with key3 and iv2

  public byte[] transform (byte[] input, int mode, int iterations) 
    throws CodedException
    {
    byte[] output;

    if (key3 == null)
    {
      throw new CodedException (22, strings [1]);
      }
    
    if (!isValidMode (mode)) 
      {
      throw new CodedException (42, strings [3]);
      }      

    output = pad (input, iterations);

    return (crypt (key3, iv2, output, mode));
    }

  // description
  //
  // clears the data in each buffer owned by this object

  @Override
  public void clearKey ()
  {
    if (key != null)
    {
      ArrayUtils
      .clear (key);
      }

    if (key3 != null)
    {
      ArrayUtils
      .clear (key3);
      }

    if (iv2 != null)
    {
      ArrayUtils
      .clear (iv2);
      }
    }

  @Override
  protected void finalize ()
  {
    clearKey ();

    try 
    {
      super.finalize ();
      } 
    catch (Throwable throwable)
    {

      }
    }

  }
