package com.jj.javadiff;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Byte-for-byte comparison used when either file looks binary. It reports only that the files
 * differ, never the offset where they differ.
 */
public class BinaryHandler
{
  public BinaryHandler()
  {
  }

  public BinaryHandler(File the_first_file, File the_second_file)
  {
    _first_file = the_first_file;
    _second_file = the_second_file;
  }

  /**
   * Returns true only when both streams reach end of file on the same pass and every block before
   * that matched. Any exception is swallowed and ends in false, with no message written.
   */
  public boolean Compare()
  {
    FileInputStream  first_file_stream  = null;
    FileInputStream  second_file_stream = null;

    try
    {
      //
      // Read the file in 10K blocks so that reading very large files will
      // not cause an out of memory exception
      //
      byte[]  first_file_bytes  = new byte[10 * 1024];
      byte[]  second_file_bytes = new byte[10 * 1024];
      int     bytes_read_1;
      int     bytes_read_2;

      first_file_stream  = new FileInputStream(_first_file);
      second_file_stream = new FileInputStream(_second_file);

      //
      // Go through each block of bytes reading a block from each file.
      // If the blocks are the same then continue.
      //
      while (true)
      {

        //
        // Read in the required number of bytes.
        //
        bytes_read_1 = first_file_stream.read(first_file_bytes, 0,
            first_file_bytes.length);
        // Both streams are read on every pass so that the two blocks always cover the same offsets
        // of their files.
        bytes_read_2 = second_file_stream.read(second_file_bytes, 0,
            second_file_bytes.length);

        //
        // If neither file has any bytes left then the files are the same
        //
        if ((bytes_read_1 == -1) && (bytes_read_2 == -1))
        {
          // Both files ended together, so every earlier block matched.
          return true;
        }

        //
        // Check that both files report the same number of bytes read
        // and that the two blocks are equal
        //
        if ((bytes_read_1 != bytes_read_2) ||
          !Arrays.equals(first_file_bytes, second_file_bytes))
        {
          _writer.println("Binary files Differ: " +
            _first_file.getAbsolutePath() + " and " +
            _second_file.getAbsolutePath());
          // A file that ends first yields -1 against a positive count, so a length difference is
          // also reported here.
          return false;
        }
      }
    }
    catch (Exception ex)
    {
    }
    finally
    {
      try
      {
        // The finally block runs on every exit, including the returns inside the loop, so both
        // streams get a close attempt.
        first_file_stream.close();
        second_file_stream.close();
      }
      catch (Exception ex)
      {
      }
    }
    // Reached only after an exception was caught above.
    return false;
  }

  public void SetFirstFile(File the_file)
  {
    _first_file = the_file;
  }

  public void SetSecondFile(File the_file)
  {
    _second_file = the_file;
  }

  public void SetWriter(PrintWriter the_writer)
  {
    _writer = the_writer;
  }

  /**
   * This method can be used to determine whether the specified file
   * is a text file or a binary file. It attempts to detect a binary
   * file by reading some of the file's contents and checking to see
   * if the byte-values are positive.
   *
   * If all bytes' values are positive then the file is reported as
   * being a text file, otherwise it is assumed to be a binary file.
   *
   * @param  the_file  the file to be examined
   *
   * @return true if the file appears to be a binary file, otherwise false;
   *     false is also returned if the file cannot be read
   */
  public static boolean isBinaryFile(File the_file)
  {
    FileInputStream  file_stream = null;

    try
    {
      //
      // We will check up to 1K chars in the hope that this is enough
      // to ensure that the contents are text (above 0)
      //
      byte[]  file_bytes = new byte[1 * 1024];

      file_stream = new FileInputStream(the_file);

      //
      // Read in as many byte as we have room for
      //
      int bytes_read = file_stream.read(file_bytes, 0, file_bytes.length);

      //
      // If there are no bytes to be read then what we have is an
      // empty text file
      //
      if (bytes_read == -1)
      {
        // An empty file is treated as text.
        return false;
      }

      //
      // Look at all the chars we read to check whether any are
      // binary (below 0)
      //
      for (int loop = 0; loop != bytes_read; loop++)
      {
        // Java bytes are signed, so any byte from 128 to 255 reads as negative; for example 0xC3
        // is -61. Bytes such as 0x00 are not below zero, so they pass as text.
        if (file_bytes[loop] < 0)
        {
          return true;
        }
      }

      //
      // The chars we look at are consistent with a text file
      //
      return false;
    }
    //
    // In case something went wrong the file is reported as not binary
    //
    catch (Exception ex)
    {
    }

    //
    // Close the file, ignore any errors
    //
    finally
    {
      try
      {
        file_stream.close();
      }
      catch (Exception ex)
      {
      }
    }
    // Reached only after an exception was caught above.
    return false;
  }

  private File _first_file  = null;
  private File _second_file = null;
  private PrintWriter _writer = null;
}
