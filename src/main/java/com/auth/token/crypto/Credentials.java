package com.auth.token.crypto;

import com.b.a.cipher.CodedException;
import com.b.a.cipher.Hex;
import com.b.a.cipher.Md5Digest;
import com.b.a.cipher.Sha1Digest;

public class Credentials
{
  // static box for obfuscated strings
  
  private static final String[] strings;
    
  // secret stores the character key value (at least six characters long)
  
  String secret;
  
  // accountId stores the twelve digit account id
  
  String accountId;
      
  // string initializer
  //
  // the packed text is split into segments, each preceded by its
  // length, and every character is xored with the mask at its
  // position modulo seven

  static
  {
    byte masks [] =
    {
      89, 48, 24, 2, 75, 80, 66
    };

    String[] decoded = new String[11];

    int count = 0;

    String packed = "";

    int packedLength = "".length ();

    char segmentLength = '"';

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

      segmentLength = '+';

      start = 0;
      }

    strings = decoded;
    }
  
  // description
  //
  // validates key types
  
  private boolean isValidType (int type)
  {
    if ((type < 0) || (type > 4))
    {
      return (false);
      }
  
    return (true);
    }

  // description
  //
  // builds eight bytes from pairs of hex digits of the account id,
  // starting four characters before its beginning
  
  private byte[] decodeHexKey ()
  {
    boolean enabled = RandomGenerator.enabled;

    byte[] hexKey = new byte[8];
    
    int i = 0, f, g, h, k;
    
    if (enabled || (i < hexKey.length))
    {
      do
      {
        f = ((i - 2) * 2);
        
        g = (int)charAtOrZero (f); 
        
        h = (int)charAtOrZero (++f); 
        
        k = Character.digit (g, 16); 
        
        k <<= 4;
        
        k += Character.digit (h, 16);
      
        hexKey [i] = (byte) k;

        i++;
        }
      while (i < hexKey.length);
      }
    
    return (hexKey);
    }
    
  // description
  //
  // returns '0' if the index is invalid
   
  private char charAtOrZero (int i)
  {
    char zero = '0';

    if ((i >= 0) && (i < accountId.length ()))
    {
      return (accountId.charAt (i));
      }

    return (zero);
    }
  
  // description
  //
  // reset clears the account id and secret data
  
  public void reset ()
  {    
    secret = "";
    
    accountId = strings [10];
    }
    
  // description
  //
  // copy the secret data into the instance 
  
  public void setSecret (String key) 
    throws CodedException
   {
   if ((key == null)) 
      {
       throw new CodedException (11, strings [8]);
      }
    
     if ((key.length () < 6)) 
      {
       throw new CodedException (11, strings [4]);
      }
     
     secret = key;
    }
    
  // description
  //
  // derives the key bytes from the secret for the given type
   
  public byte[] deriveKey (int type)
    throws CodedException
    {    
    boolean enabled = RandomGenerator.enabled;

    String clean = strings [7];

    byte[] hexKey = decodeHexKey ();
            
    byte[] hk = null;
    
    if ((isValidType (type) == false)) 
      {
       throw new CodedException (43, strings [1]);
      }
    
    switch (type)
    {
      case (0):
      {
        if (secret.length () > 16) 
        {
          throw new CodedException (11, strings [6]);
          }
        
        secret += clean.substring (0, (16 - secret.length ()));
        
        hk = Hex.decode (secret);
        
        break;
        }
      case (1):
      {
        Md5Digest md5 = new Md5Digest ();
        
        md5.updateString (secret);
        
        hk = md5.digest ();
        break;
        }
  
      case (2):
      {
        Md5Digest md5 = new Md5Digest ();
        
        md5.updateString (secret);
        
        hk = md5.digest ();
        
        int o = hk.length - hexKey.length;

        int j = 0;
        
        if (enabled || (j < hexKey.length))
        {
          do
          {
            hk [o] ^= hexKey [j];

            j++;
            
            o++;
            }
          while (j < hexKey.length);
          }

        break;
        }
      case (3):
      {
        Sha1Digest sha1 = new Sha1Digest ();
        
        sha1.updateString (secret);
        
        hk = sha1.digest ();
        
        int o = hk.length - hexKey.length; 

        int j = 0;
        
        if (enabled || (j < hexKey.length))
        {
          do
          {
            hk [o] ^= hexKey [j];

            j++;
            
            o++;
            }
          while (j < hexKey.length);
          }
        break;
        }
      case (4):
      {
        if (secret.length () > 20) 
        {
          throw new CodedException (11, strings [9]);
          }

        secret += clean.substring (0, (20 - secret.length ()));
        
        hk = Hex.decode (secret);
        
        break;
        }
      default:
      {
        break;
        }
      }
          
    return (hk); 
    }
    
  // description
  // 
  // stores the account id provided by the caller, left padded
  // to twelve characters. the string is verified to contain
  // only numeric digits and to be twelve characters long
  
  public void setAccountId (String name)
    throws CodedException
    {
    boolean enabled = RandomGenerator.enabled;

    String dirty = strings [5];
    
    if ((name == null)) 
      {
       throw new CodedException (12, strings [2]);
      }
    
    if ((name.length () < 12)) 
      {
      name = dirty.substring (0, (12 - name.length ())).concat (name);
      }
            
    if ((name.length () != 12)) 
      {
       throw new CodedException (12, strings [0]);
      }

    int i = 0;
    
    if (enabled || (i < name.length ()))
    {
      do
      {
        if ((Character.isDigit (name.charAt (i)) == false)) 
        {
          throw new CodedException (12, strings [3]);
          }

        i++;
        }
      while (i < name.length ());
      }
    
    accountId = name;
    }
   
  @Override
  protected void finalize ()
  {
    try 
    {
      setSecret ("");
      
      setAccountId (strings [10]); 
      } 
    catch (CodedException ce)
    {

      }
    }

  }
