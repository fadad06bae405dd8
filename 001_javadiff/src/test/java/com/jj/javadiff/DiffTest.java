/*
 * Exercises Diff by writing inputs into a per-test temporary folder and running them through
 * RunDiff, which captures the report in a StringWriter, turns platform line separators into \n and
 * stores the comparison status in _status for the assertion that follows. Each call overwrites
 * _status, so a status check must come right after the RunDiff it belongs to. In the expected
 * reports, >> marks a line only in the first file and << a line only in the second, each numbered
 * by its place in its own file. RunMain instead starts a separate JVM on Diff's main method to
 * check the exit code and both output streams.
 */
package com.jj.javadiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each job of the diff command through Diff, on files written into a temporary folder.
 */
public class DiffTest
{
  /**
   * The rule gives each test a fresh folder, so fixed names like first.txt never collide across
   * tests.
   */
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  @Test
  public void TextFilesDifferReportEachLineInOrder() throws IOException
  {
    File first = WriteFile("first.txt", "a\nb\nc\n");
    // Against a, b, c the report is [1] << x and [4] << y, numbered in the second file, and [2] >>
    // b, numbered in the first; a and c match.
    File second = WriteFile("second.txt", "x\na\nc\ny\n");

    assertEquals("Files Differ: " + first.getAbsolutePath() + " and " +
      second.getAbsolutePath() + "\n[1] << x\n[2] >> b\n[4] << y\n",
      RunDiff(first, second));
    assertEquals(Diff.COMPARISON_FILES_DIFFER, _status);

    // The 1 moved to the fourth line is only found off the center of both files.
    File numbers = WriteFile("numbers.txt", "1\n2\n3\n4\n5\n");
    File moved = WriteFile("moved.txt", "6\n7\n8\n1\n9\n");

    assertTrue(RunDiff(numbers, moved).endsWith("\n[1] << 6\n[2] << 7\n[3] << 8\n" +
      "[2] >> 2\n[3] >> 3\n[4] >> 4\n[5] >> 5\n[5] << 9\n"));
  }

  @Test
  public void IdenticalFilesAndTreesWriteNothing() throws IOException
  {
    File first = WriteFile("one/sub/same.txt", "a\nb\n");
    // The same relative path under one and two lets the tree comparison below pair these two
    // files.
    File second = WriteFile("two/sub/same.txt", "a\nb\n");

    assertEquals("", RunDiff(first, second));
    assertEquals(Diff.COMPARISON_FILES_IDENTICAL, _status);

    assertEquals("", RunDiff(new File(_folder.getRoot(), "one"),
      new File(_folder.getRoot(), "two")));
    assertEquals(Diff.COMPARISON_FILES_IDENTICAL, _status);
  }

  @Test
  public void BinaryFilesAreComparedByBytes() throws IOException
  {
    // The expected report for these is a single summary line with no per-line listing.
    File first = WriteBytes("first.bin", new byte[] { 'a', (byte) 0x80, 'b' });
    File second = WriteBytes("second.bin", new byte[] { 'a', (byte) 0x80, 'c' });
    File copy = WriteBytes("copy.bin", new byte[] { 'a', (byte) 0x80, 'b' });

    assertEquals("Binary files Differ: " + first.getAbsolutePath() + " and " +
      second.getAbsolutePath() + "\n", RunDiff(first, second));
    assertEquals(Diff.COMPARISON_FILES_DIFFER, _status);

    assertEquals("", RunDiff(first, copy));
    assertEquals(Diff.COMPARISON_FILES_IDENTICAL, _status);
  }

  @Test
  public void DirectoriesReportMissingEntriesMismatchesAndChangedFiles() throws IOException
  {
    WriteFile("one/only_first.txt", "a\n");
    WriteFile("two/only_second.txt", "a\n");
    WriteFile("one/kind", "a\n");
    // kind is a file under one and a directory under two, to draw the mismatch report.
    _folder.newFolder("two", "kind");
    File first_changed = WriteFile("one/sub/changed.txt", "a\n");
    File second_changed = WriteFile("two/sub/changed.txt", "b\n");
    File first = new File(_folder.getRoot(), "one");
    File second = new File(_folder.getRoot(), "two");

    String output = RunDiff(first, second);

    assertEquals(Diff.COMPARISON_FILES_DIFFER, _status);
    // contains leaves the order of entries unchecked, and passing output as the message shows the
    // whole report on failure.
    assertTrue(output, output.contains(">> only_first.txt only in " + first + "\n"));
    assertTrue(output, output.contains("<< only_second.txt only in " + second + "\n"));
    assertTrue(output, output.contains("-- " + new File(first, "kind").getAbsolutePath() +
      " and " + new File(second, "kind").getAbsolutePath() + " - file/directory mismatch\n"));
    assertTrue(output, output.contains("Files Differ: " + first_changed.getAbsolutePath() +
      " and " + second_changed.getAbsolutePath() + "\n[1] >> a\n[1] << b\n"));
  }

  @Test
  public void MissingFilesAreReportedByPosition() throws IOException
  {
    File present = WriteFile("present.txt", "a\n");
    File missing = new File(_folder.getRoot(), "missing.txt");

    // The message is the same for either side; only the status tells which file was missing.
    assertEquals("-- Unable to find " + missing.getPath() + "\n", RunDiff(missing, present));
    assertEquals(Diff.COMPARISON_FIRST_FILE_NOT_FOUND, _status);

    assertEquals("-- Unable to find " + missing.getPath() + "\n", RunDiff(present, missing));
    assertEquals(Diff.COMPARISON_SECOND_FILE_NOT_FOUND, _status);

    FilesDelta files_delta = new FilesDelta(missing, present);

    // The report goes to a discarded writer; only Compare's false result on a missing file is
    // checked.
    files_delta.SetWriter(new PrintWriter(new StringWriter()));
    assertFalse(files_delta.Compare());
  }

  @Test
  public void UnreadableDirectoryIsReportedAndTheRestCompared() throws IOException
  {
    File locked = _folder.newFolder("one", "locked");
    _folder.newFolder("two", "locked");
    File first_changed = WriteFile("one/changed.txt", "a\n");
    File second_changed = WriteFile("two/changed.txt", "b\n");

    // Both trees hold a locked directory, but only the one under one loses read permission.
    locked.setReadable(false);
    try
    {
      // Root still lists the directory, so there the case is skipped.
      Assume.assumeTrue(locked.list() == null);

      String output = RunDiff(new File(_folder.getRoot(), "one"),
        new File(_folder.getRoot(), "two"));

      assertEquals(Diff.COMPARISON_FILES_DIFFER, _status);
      // The listing failure is reported and the rest of the tree is still compared.
      assertTrue(output, output.contains("-- Unable to list " + locked.getPath() + "\n"));
      assertTrue(output, output.contains("Files Differ: " + first_changed.getAbsolutePath() +
        " and " + second_changed.getAbsolutePath() + "\n"));
    }
    finally
    {
      // Restored in finally so the permission comes back even when an assertion or the assumption
      // ends the test.
      locked.setReadable(true);
    }
  }

  @Test
  public void MainExitsWithTheComparisonStatus() throws Exception
  {
    File first = WriteFile("first.txt", "a\n");
    File second = WriteFile("second.txt", "b\n");

    Process usage = RunMain(first.getPath());

    // With one argument, main exits with COMPARISON_UNKNOWN, writes the usage to standard error
    // and nothing to standard output.
    assertEquals(Diff.COMPARISON_UNKNOWN, usage.waitFor());
    assertEquals("", ReadAll(usage.getInputStream()));
    assertEquals("Usage: Diff file1 file2\n", ReadAll(usage.getErrorStream()));

    Process differ = RunMain(first.getPath(), second.getPath());

    assertEquals(Diff.COMPARISON_FILES_DIFFER, differ.waitFor());
    assertEquals("Files Differ: " + first.getAbsolutePath() + " and " +
      second.getAbsolutePath() + "\n[1] >> a\n[1] << b\n",
      ReadAll(differ.getInputStream()));
  }

  @Test
  public void EmptyFileAgainstLinesInBothDirections() throws IOException
  {
    File empty = WriteFile("empty.txt", "");
    File full = WriteFile("full.txt", "a\nb\n");

    // Every line comes from the non-empty side: << when it is the second file, >> when it is the
    // first.
    assertTrue(RunDiff(empty, full).endsWith("\n[1] << a\n[2] << b\n"));
    assertTrue(RunDiff(full, empty).endsWith("\n[1] >> a\n[2] >> b\n"));
  }

  @Test
  public void LinesAddedOrRemovedAtStartAndEnd() throws IOException
  {
    File shorter = WriteFile("shorter.txt", "a\nb\nc\n");
    File longer = WriteFile("longer.txt", "x\na\nb\nc\ny\n");

    // The added lines keep their numbers in the longer file, 1 and 5, whichever side it is on.
    assertTrue(RunDiff(shorter, longer).endsWith("\n[1] << x\n[5] << y\n"));
    assertTrue(RunDiff(longer, shorter).endsWith("\n[1] >> x\n[5] >> y\n"));
  }

  private String RunDiff(File the_first_file, File the_second_file)
  {
    StringWriter output = new StringWriter();
    PrintWriter writer = new PrintWriter(output);
    Diff diff = new Diff(the_first_file.getPath(), the_second_file.getPath());

    diff.SetWriter(writer);
    diff.Compare();
    writer.flush();
    _status = diff.GetComparisonStatus();
    // println writes System.lineSeparator, so turning it into \n keeps the expected strings valid
    // on every platform.
    return output.toString().replace(System.lineSeparator(), "\n");
  }

  private Process RunMain(String... the_arguments) throws Exception
  {
    // Four fixed entries, the java launcher, -cp, the class path and the main class, then the
    // arguments.
    String[] command = new String[4 + the_arguments.length];

    command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
    command[1] = "-cp";
    // The class path is where Diff was loaded from; going through toURI lets File decode escapes
    // such as spaces.
    command[2] = new File(Diff.class.getProtectionDomain().getCodeSource()
      .getLocation().toURI()).getPath();
    command[3] = Diff.class.getName();
    System.arraycopy(the_arguments, 0, command, 4, the_arguments.length);
    return new ProcessBuilder(command).start();
  }

  private String ReadAll(InputStream the_stream) throws IOException
  {
    return new String(the_stream.readAllBytes(), StandardCharsets.UTF_8)
      .replace(System.lineSeparator(), "\n");
  }

  private File WriteFile(String the_name, String the_text) throws IOException
  {
    return WriteBytes(the_name, the_text.getBytes(StandardCharsets.UTF_8));
  }

  private File WriteBytes(String the_name, byte[] the_bytes) throws IOException
  {
    File file = new File(_folder.getRoot(), the_name);

    // Names may hold subfolders; mkdirs creates the missing ones and leaves existing ones alone,
    // then Files.write creates or overwrites the file.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), the_bytes);
    return file;
  }

  /**
   * Starts at COMPARISON_UNKNOWN and holds the status of the latest RunDiff only.
   */
  private int _status = Diff.COMPARISON_UNKNOWN;
}
