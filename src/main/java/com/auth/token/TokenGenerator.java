package com.auth.token;

import com.auth.token.crypto.Credentials;
import com.auth.token.crypto.KeyedCipher;
import com.b.a.cipher.CodedException;
import com.b.a.cipher.RandomUtil;

public class TokenGenerator
{
  // static box for obfuscated strings

  private static final String[] strings;

  // label holds the second decoded string

  private static final String label;

  // digest holds the result of the asymmetric step of the cipher

  private String digest;

  // encrypted is the upper case hex string of the symmetrically
  // encrypted key derived from the credentials

  private String encrypted;

  // salt is only ever cleared on reset

  private String salt;

  // buffer is the working buffer containing the token
  // in string form, without its checksum

  private String buffer;

  // checksum is computed by the cipher over the buffer bytes

  private String checksum;

  // result is the buffer followed by the checksum

  private String result;

  // object used to store credentials and encrypt server keys

  private KeyedCipher cipher = new KeyedCipher();

  // string initializer
  //
  // the packed text is split into segments, each preceded by its
  // length, and every character is xored with the mask at its
  // position modulo seven

  static
  {
    byte masks [] =
    {
      34, 34, 32, 58, 96, 108, 90
    };

    String[] decoded = new String[5];

    int count = 0;

    String packed = "";

    int packedLength = "".length ();

    char segmentLength = '\u0003';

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

      segmentLength = '\u0003';

      start = 0;
      }

    strings = decoded;

    label = strings [1];
    }

  public TokenGenerator ()
  {
    RandomUtil
    .setLowerBound (112);
    
    RandomUtil
    .setUpperBound (264);
  }

  // description
  //
  // resets the instance to the initial state

  private void reset ()
  {
    cipher.clearKey ();
    digest = "";
    encrypted = "";
    salt = "";
    buffer = "";
    checksum = "";
    result = "";
    }

  public String generateToken (int type, int rounds, byte[] pword, String clientKey, String account, String id)
    throws CodedException
  {
    reset ();
    
    Credentials cred = new Credentials ();
    
    cred
    .setAccountId (account);
        
    cred
    .setSecret (clientKey);

    cipher
    .initRandom ();
        
    if ((pword != null))
    {
      cipher
      .setKey (pword);
      }   

    digest = cipher
             .encrypt ();

    encrypted = cipher
             .encryptHex (cred
                          .deriveKey (type), rounds, 2);      
    
    cred
    .reset ();
        
    buffer = strings [0];
    
    buffer += digest;
          
    buffer += Character
              .forDigit (type, 16);
          
    buffer += Character
              .forDigit (rounds, 16);
          
    buffer += encrypted;
          
    buffer += id;

    checksum = cipher
               .encryptHex (buffer
                   .getBytes ());
          
    result = buffer + checksum;
    
    return (result);
    }

  public void setSeed (String seed) 
    {
    cipher
    .setSeed (seed);
    }

  public void setCredentials (String acKey, String srKey) 
    {
    cipher
    .setKeys (acKey, srKey);
    }

  @Override
  protected void finalize ()
  {
    reset ();

    try 
    {
      super.finalize ();
      } 
    catch (Throwable throwable)
    {

      }
    }

  }
