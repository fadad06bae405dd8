package com.jj.javadiff;

import java.io.File;
import java.io.PrintWriter;

/**
 * This class represents a command line utility which may be used to compare
 * two files/directories
 *
 */
public class Diff
{
  //
  // Diff codes, which are also the process exit status returned by main
  //
  public static final int COMPARISON_FILES_IDENTICAL = 0;
  public static final int COMPARISON_FILES_DIFFER = 1;
  /**
   * The first file is checked first, so when both are missing only this code is reported.
   */
  public static final int COMPARISON_FIRST_FILE_NOT_FOUND = 2;
  public static final int COMPARISON_SECOND_FILE_NOT_FOUND = 3;
  /**
   * This is the initial status and the code used for bad usage. A caller that reads the status
   * before any Compare gets this value.
   */
  public static final int COMPARISON_UNKNOWN = 4;

  /**
   * Main entry point for the diff utility.
   *
   * @param  args  array of command line arguments passed to the program
   */
  public static void main(String[] args)
  {
    try
    {
      //
      // Expect 2 parameters only
      //
      if (args.length != 2)
      {
        //
        // Report to the programmer that the wrong number of arguments has
        // been passed and exit with the UNKNOWN status
        //
        System.err.println("Usage: Diff file1 file2");
        // Exits here so that args[0] and args[1] are never read with the wrong count.
        System.exit(COMPARISON_UNKNOWN);
      }

      Diff  diff = new Diff();

      //
      // Set the 2 files to be compared
      //
      diff.SetFirstFile(args[0]);
      diff.SetSecondFile(args[1]);

      //
      // Create a printwriter to write the deltas of the compare operation
      // to Standard Output
      //
      PrintWriter writer = new PrintWriter(System.out);

      // The writer is set before Compare because every path in Compare may print to it.
      diff.SetWriter(writer);

      //
      // Perform the comparison
      //
      diff.Compare();

      //
      // Flush and close the output writer before any System.exit below,
      // because exiting does not flush a PrintWriter and buffered deltas
      // would be lost
      //
      writer.flush();
      writer.close();

      //
      // Check the status of the comparison performed and exit with a code
      // corresponding to that status
      //
      switch (diff.GetComparisonStatus())
      {

        //
        // The files are the same
        //
        case COMPARISON_FILES_IDENTICAL:
          // Status messages go to standard error, so standard output carries only the reported
          // differences.
          System.err.println("Files are identical");
          System.exit(COMPARISON_FILES_IDENTICAL);
          break;

        //
        // The files differ
        //
        case COMPARISON_FILES_DIFFER:
          System.exit(COMPARISON_FILES_DIFFER);
          break;

        //
        // The first file was not found
        //
        case COMPARISON_FIRST_FILE_NOT_FOUND:
          System.exit(COMPARISON_FIRST_FILE_NOT_FOUND);
          break;

        //
        // The second file could not be found
        //
        case COMPARISON_SECOND_FILE_NOT_FOUND:
          System.exit(COMPARISON_SECOND_FILE_NOT_FOUND);
          break;

        //
        // It was not possible to determine whether the files differ
        //
        case COMPARISON_UNKNOWN:
          System.err.println("The status is unknown");
          System.exit(COMPARISON_UNKNOWN);
          break;
      }
    }
    //
    // A very nasty exception was trapped, all we can do is report
    // it to the programmer and exit the program
    //
    catch (Exception ex)
    {
      System.err.println("The program terminated abnormally");
      // An exit status of -1 is seen as 255 by typical Unix shells, which keeps it apart from the
      // comparison codes 0 to 4.
      System.exit(-1);
    }
  }

  /**
   * Constructs a new Diff object and initialised its first file and
   * second file names to null. These must be set using the SetFirstFile()
   * and SetSecondFile() methods.
   */
  public Diff()
  {
  }

  /**
   * Constructs a new Diff object and initialises it to perform a
   * comparison on the specified files.
   *
   * @param  the_first_file_name the name of the 1st file/directory to be compared
   * @param  the_second_file_name the name of the 2nd file/directory to be compared
   *
   **/
  public Diff(String the_first_file_name, String the_second_file_name)
  {
    _first_file   = the_first_file_name;
    _second_file  = the_second_file_name;
  }

  /**
   * Compare the two files specified at construction time  or using
   * the SetFirstFile and SetSecondFile methods.
   * <p>
   * Note that if both files are present and are different then diffs will be
   * written to the file/java.io.printwriter whose instance is passed to the SetWriter
   * method.
   * <p>
   * On completion of this method the GetComparisonStatus method may be used
   * to determine whether the files differ in content or whether one of the
   * files could not be located.
   */
  public void Compare()
  {
    //
    // Build File objects and check that the files
    // exists on disk
    //
    File  first_file  = new File(_first_file);
    File  second_file = new File(_second_file);

    if (!first_file.exists())
    {
      //
      // If the first file is not found then
      // the comparison cannot be performed
      //

      _writer.println("-- Unable to find " + _first_file);
      // The status is overwritten on every call, so GetComparisonStatus always reflects only the
      // latest Compare.
      _comparison_status = COMPARISON_FIRST_FILE_NOT_FOUND;
    }
    else if (!second_file.exists())
    {
      //
      // If the second file is not found then
      // the comparison cannot be performed
      //
      _writer.println("-- Unable to find " + _second_file);
      _comparison_status = COMPARISON_SECOND_FILE_NOT_FOUND;
    }
    else
    {
      //
      // Perform the comparison on the 2 files
      //
      _comparison_status = Compare(first_file, second_file);
    }
  }

  /**
   * Sets the 1st file whose name is passed as a parameter
   * as the 1st file to be compared.
   *
   * @param the_pathname the pathname of the 1st file to be compared
   *
   */
  public void SetFirstFile(String the_pathname)
  {
    _first_file = the_pathname;
  }

  /**
   * Sets the 2nd file whose name is passed as a parameter
   * as the 2nd file to be compared.
   *
   * @param the_pathname the pathname of the 2nd file to be compared
   *
   */
  public void SetSecondFile(String the_pathname)
  {
    _second_file = the_pathname;
  }

  /**
   * Set the PrintWriter to which any differences reported should be written.
   *
   * @param the_writer the PrintWriter class instance
   */
  public void SetWriter(PrintWriter the_writer)
  {
    _writer = the_writer;
  }

  /**
   * Return the status of the previous Compare method that was
   * called. This method allows the caller to ascertain whether
   * the previous call to Compare reported that the 2 files
   * being compared are the same or whether they are different
   * or whether either file could not be found (i.e. does not
   * exists). If the status is anything other than these values
   * then the status is unknown i.e. the compare did not work.

   * @return an int set to one of COMPARISON_FILES_IDENTICAL, COMPARISON_FILES_DIFFER,
   *     COMPARISON_FIRST_FILE_NOT_FOUND, COMPARISON_SECOND_FILE_NOT_FOUND or
   *     COMPARISON_UNKNOWN depending on the result of the most recent
   *     compare operation
   *
   * @see Diff#Compare()
   */
  public int GetComparisonStatus()
  {
    return (_comparison_status);
  }

  /**
   * Compare the two files/directories and return the status of the
   * comparison as same or different
   *
   * @param  the_first_file  the first File instance to be compared
   * @param  the_second_file the second File instance to be compared
   *
   * @return COMPARISON_FILES_IDENTICAL if the files are the same,
   *     COMPARISON_FILES_DIFFER otherwise
   */
  private int Compare(File the_first_file, File the_second_file)
  {
    //
    // If both files are directories then recursively
    // call this method for each child of this directory
    //
    if (the_first_file.isDirectory() && the_second_file.isDirectory())
    {
      // Two directories are compared entry by entry, recursing into subdirectories.
      return (CompareDirectories(the_first_file, the_second_file));
    }

    //
    // One of the files is a directory and the other
    // is a file - that should be considered different
    //
    if ((the_first_file.isDirectory() && !the_second_file.isDirectory()) ||
      (!the_first_file.isDirectory() && the_second_file.isDirectory()))
    {
      // The mismatch is reported on one line, and the pair is not descended into.
      _writer.println("-- " + the_first_file.getAbsolutePath() + " and " +
        the_second_file.getAbsolutePath() + " - file/directory mismatch");
      return (COMPARISON_FILES_DIFFER);
    }

    //
    // Compare the 2 files
    //
    return (CompareFiles(the_first_file, the_second_file));
  }

  /**
   * Compare two directories. Do this by verifying that each file/directory
   * in the 1st directory are in the 2nd directory and that each file/directory
   * in the 2nd directory are in the 1st directory. If there are any missing then
   * write the name of the missing file to the writer.
   *
   * @param  the_first_directory  the first directory to be compared
   * @param  the_second_directory the second directory to be compared
   *
   * @return COMPARISON_FILES_IDENTICAL if the directories are the same
   *     COMPARISON_FILES_DIFFER otherwise
   */
  private int CompareDirectories(File the_first_directory,
    File the_second_directory)
  {
    // The status starts as identical and is only ever lowered to differ. The loops keep going
    // after a difference so that every missing or differing entry is listed.
    int             return_value = COMPARISON_FILES_IDENTICAL;
    File            first_file;
    File            second_file;

    //
    // Extract the list of files/directories in the 1st directory
    // and check that each is in the 2nd directory
    //
    String[]  list_1 = the_first_directory.list();

    //
    // A directory that cannot be listed, for example without read
    // permission, is reported and counted as different
    //
    if (list_1 == null)
    {
      _writer.println("-- Unable to list " + the_first_directory);
      return (COMPARISON_FILES_DIFFER);
    }

    for (int loop = 0; loop != list_1.length; loop++)
    {
      //
      // Build a File instance for the 1st file
      //
      first_file = new File(the_first_directory + "/" + list_1[loop]);

      //
      // Build a File instance for the same file in the
      // 2nd directory and check that it exists.
      //
      second_file = new File(the_second_directory + "/" + list_1[loop]);

      if (!second_file.exists())
      {
        //
        // The file does not exists in the 2nd directory
        // the files are different
        //
        _writer.println(">> " + list_1[loop] + " only in " +
          the_first_directory);
        return_value = COMPARISON_FILES_DIFFER;
      }
      else if (Compare(first_file, second_file) == COMPARISON_FILES_DIFFER)
      {
        return_value = COMPARISON_FILES_DIFFER;
      }
    }

    //
    // Extract the list of files/directories in the 2nd directory
    // and check that each is in the 1st directory
    //
    String[]  list_2 = the_second_directory.list();

    if (list_2 == null)
    {
      _writer.println("-- Unable to list " + the_second_directory);
      return (COMPARISON_FILES_DIFFER);
    }

    // This pass only checks existence. Names present in both directories were already compared in
    // the first pass, so comparing them again would print their differences twice.
    for (int loop = 0; loop != list_2.length; loop++)
    {
      //
      //  Build a File instance for the 1st file
    //  and check that it exists.
      //
      first_file = new File(the_first_directory + "/" + list_2[loop]);

      if (!first_file.exists())
      {
        //
        // The file does not exists in the 1st directory
        // the files are different
        //
        _writer.println("<< " + list_2[loop] + " only in " +
          the_second_directory);
        return_value = COMPARISON_FILES_DIFFER;
      }
    }
    return (return_value);
  }

  //
  // Compare the 2 specified files.
  // If either is a binary file then compare them byte by byte else
  // report the line differences
  //
  private int CompareFiles(File first_file, File second_file)
  {
    // If either file looks binary, both are compared as bytes, even when the other file looks like
    // text.
    if (BinaryHandler.isBinaryFile(first_file) ||
      BinaryHandler.isBinaryFile(second_file))
    {
      BinaryHandler binary_handler = new BinaryHandler(first_file,
          second_file);

      binary_handler.SetWriter(_writer);

      if (binary_handler.Compare())
      {
        return COMPARISON_FILES_IDENTICAL;
      }
      else
      {
        return COMPARISON_FILES_DIFFER;
      }
    }
    else
    {
      // Otherwise both files are compared line by line, and the changed lines are written.
      FilesDelta files_delta = new FilesDelta(first_file, second_file);

      files_delta.SetWriter(_writer);

      if (files_delta.Compare())
      {
        return COMPARISON_FILES_IDENTICAL;
      }
      else
      {
        return COMPARISON_FILES_DIFFER;
      }
    }
  }

  private String  _first_file = null;
  private String  _second_file = null;
  private int _comparison_status = COMPARISON_UNKNOWN;
  private PrintWriter _writer = null;
}
