package com.jj.javadiff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * This class represents a compare program which computes an int hash-code for
 * each line and compares the hash-codes of each file. This avoids having to store
 * full Strings for each line.
 * <p>
 * The Compare method compares two files and reports all the inserts/deletions
 * necessary to convert the 1st file to the content of the 2nd file.
 *
 */
public class FilesDelta
{
	/**
	 * Create a new FilesDelta object. In this form the files
	 * to be compared need to be set using SetFirstFile() and
	 * SetSecondFile()
	 */
    public FilesDelta()
    {
    }

    /**
	 * Create a new FilesDelta object in basic form specifying
	 * the 2 files to be compared.
	 *
     * @param the_first_file the name of the 1st file to be compared
     *        the_second_file   the name of the 2nd file to be compared
     **/
    public FilesDelta(File the_first_file, File the_second_file)
    {
        _first_file  = the_first_file;
        _second_file = the_second_file;
    }

    /**
	 * Compare the contents of the 2 files and write any inserts
	 * and deletions to the writer
	 *
	 * @return true if the files are the same, otherwise false
	 */
    public boolean Compare()
    {
        //
        // Store the hash codes for each line of both files
        //
        HashFile(_first_file, _first_file_hash);
        HashFile(_second_file, _second_file_hash);

        // End indices are exclusive, so the whole of each file is the range from 0 to the line
        // count.
        RecursiveCompare(0, _first_file_hash.size(), 0,
            _second_file_hash.size());

        // No deltas means every line hash matched in order.
        if (_deltas.size() == 0)
        {
            return true;
        }
        WriteDeltas();

        return false;
    }

    private void WriteDeltas()
    {
        _writer.println("Files Differ: " + _first_file.getAbsolutePath() +
            " and " + _second_file.getAbsolutePath());

        BufferedReader first_reader = null;
        BufferedReader second_reader = null;
        // The next unread line index for each reader. Deltas for each file are recorded in
        // ascending line order, because left halves are processed before right halves. As a result
        // each reader only ever has to move forward.
        int line_1 = 0;
        int line_2 = 0;

        try
        {
            first_reader = new BufferedReader(new FileReader(_first_file));
            second_reader = new BufferedReader(new FileReader(_second_file));

            int no_of_deltas = _deltas.size();

            for (int delta_loop = 0; delta_loop != no_of_deltas; delta_loop++)
            {
                DeltaElement delta_element = (DeltaElement) _deltas.get(
                        delta_loop);

                switch (delta_element._delta_type)
                {
                    case DeltaElement.DELTA_FIRST_FILE_ONLY:
                        // Line numbers are stored zero-based and printed one-based, so stored line
                        // 0 prints as [1].
                        _writer.println("[" + (delta_element._line_no + 1) +
                            "] >> " +
                            GetLineFromFile(first_reader, line_1,
                                delta_element._line_no));
                        // The reader has now consumed the target line, so the next unread line is
                        // one past it.
                        line_1 = delta_element._line_no + 1;
                        break;

                    case DeltaElement.DELTA_SECOND_FILE_ONLY:
                        _writer.println("[" + (delta_element._line_no + 1) +
                            "] << " +
                            GetLineFromFile(second_reader, line_2,
                                delta_element._line_no));
                        line_2 = delta_element._line_no + 1;
                        break;
                }
            }
        }
        //
        // We should never get this
        // If we do, not much we can do by now
        //
        catch (IOException ex)
        {
        }
        finally
        {
            try
            {
                // A file that could not be opened leaves its reader null.
                if (first_reader != null)
                {
                    first_reader.close();
                }
                if (second_reader != null)
                {
                    second_reader.close();
                }
            }
            catch (IOException ex)
            {
            }
        }
    }

    /**
     * Get the nominated line of text from the specified file. The BufferedReader
     * (rdr) is a reference to a file that may already have had 1 or more lines
     * read from it.
     *
     * @param rdr the file from which we wish to read the line
     * @param line_number_after_read the number of the next line to be read
     *        from rdr - this is 0 if nothing has been read yet
     * @param line_number_to_read the line that we wish to read
     *
     * @return "<<BEYOND END OF FILE>>" if the file does not have
     *        line_number_to_read else return the string read from the file.
     */
    private String GetLineFromFile(BufferedReader rdr,
        int line_number_after_read,
        int line_number_to_read) throws IOException
    {
        String line;

        //
        // Read each line of text from the file
        // This will be positioned sometime after the last read by
        // another call to this method
        //
        while ((line = rdr.readLine()) != null)
        {
            // Lines before the target are read and discarded, which advances the shared reader.
            if (line_number_after_read == line_number_to_read)
            {
                return line;
            }
            line_number_after_read++;
        }
        // Returned when the reader runs out of lines before reaching the target.
        return "<<BEYOND END OF FILE>>";
    }

    /**
     * Hashes the specified file by reading its contents (line by line using readline)
     * and storing the hash code for each line in the vector.
     *
     * @param the_file the file for which a hash of each line is to be stored
     *        the_vector an empty vector which will be populated with the hash
     *        codes for each line in the specified file. If the file contains lines
     *        [a, b, c] then the vector will contain [Integer(hash code of a),
     *        Integer(hash code of b), Integer(hash code of c)]
     */
    private void HashFile(File the_file, Vector the_vector)
    {
        BufferedReader rdr = null;

        try
        {
            rdr = new BufferedReader(new FileReader(the_file));

            String line_of_text;

            while ((line_of_text = rdr.readLine()) != null)
            {
                // Only String.hashCode is kept for each line, not the text itself, so memory per
                // line stays at one Integer.
                the_vector.add(new Integer(line_of_text.hashCode()));
            }
        }
        //
        // We should never get this
        // If we do, the vector holds the lines hashed so far
        //
        catch (IOException ex)
        {
        }
        finally
        {
            try
            {
                if (rdr != null)
                {
                    rdr.close();
                }
            }
            catch (IOException ex)
            {
            }
        }
    }

    //
    // Compare the hashes of the 1st file with those of the 2nd file
    // and store all deltas
    //
    // Subsearching, i.e. breaking the search into smaller searches wherein
    // a split point is chosen to divide each file into left and right
    // halves and comparing left halves and right halves, recursively.
    //
    private void RecursiveCompare(int first_start_index, int first_end_index,
        int second_start_index,
        int second_end_index)
    {
        //
        // First count the number of lines that start
        // the files that are identical
        //
        while (
            first_start_index < first_end_index &&
            second_start_index < second_end_index &&
            ((Integer) _first_file_hash.get(first_start_index)).intValue() ==
            ((Integer) _second_file_hash.get(second_start_index)).intValue())
        {
            // Skips the common leading lines of the current ranges.
            first_start_index++;
            second_start_index++;
        }

        //
        // Count the number of similar lines at the end of the files
        // this prevents unnecessary splitting
        //
        while (
            first_end_index > first_start_index && second_end_index >
            second_start_index &&
            ((Integer) _first_file_hash.get(first_end_index - 1)).intValue() ==
            ((Integer) _second_file_hash.get(second_end_index - 1)).intValue())
        {
            // The loop stops at the start indices, so lines already counted as a common prefix are
            // not matched again from the end.
            first_end_index--;
            second_end_index--;
        }

        //
        // If we are at the end of the first file and there are
        // more lines in the second that need to be inserted
        //
        if (first_start_index == first_end_index)
        {
            //
            // Output the deltas
            //
            while (second_start_index < second_end_index)
            {
                // The first range is used up, so every remaining second-file line is an insertion.
                _deltas.add(new DeltaElement(second_start_index++,
                        DeltaElement.DELTA_SECOND_FILE_ONLY));
            }
        }
        //
        // If we are at the end of the 2nd file and there are
        // more lines in the 1st that need to be deleted
        //
        else if (second_start_index == second_end_index)
        {
            //
            // Output the deltas
            //
            while (first_start_index < first_end_index)
            {
                // The second range is used up, so every remaining first-file line is a deletion.
                _deltas.add(new DeltaElement(first_start_index++,
                        DeltaElement.DELTA_FIRST_FILE_ONLY));
            }
        }
        //
        // If only one line remains in each file then we don't need
        // to split again
        //
        else if ((first_start_index == (first_end_index - 1)) &&
            (second_start_index == (second_end_index - 1)))
        {
            // After prefix and suffix trimming these single lines already differ, so they are
            // recorded as one deletion followed by one insertion.
            if (((Integer) _first_file_hash.get(first_start_index)).intValue() !=
                ((Integer) _second_file_hash.get(second_start_index)).intValue())
            {
                _deltas.add(new DeltaElement(first_start_index,
                        DeltaElement.DELTA_FIRST_FILE_ONLY));
                _deltas.add(new DeltaElement(second_start_index,
                        DeltaElement.DELTA_SECOND_FILE_ONLY));
            }
        }
        else
        {
            //
            // Calculate the split point in the 2 files
            //
            CalculateSplitPoints(first_start_index, first_end_index,
                second_start_index, second_end_index);

            // The split lines begin the right halves, so a matched pair of lines is carried into
            // the right-hand recursion.
            int first_split = FirstSplitPoint();
            int second_split = SecondSplitPoint();

            //
            // Compare the left-halves and the right-halves
            //
            RecursiveCompare(first_start_index, first_split, second_start_index,
                second_split);
            // Once the left half is processed, the right half continues from the same split
            // points.
            RecursiveCompare(first_split, first_end_index, second_split,
                second_end_index);
        }
    }

    /**
     * This algorithm calculates a spiral, center-out search of the
     * file sections, attempting to find matching lines. It always
     * begins with the center lines of a particular section, then
     * spirals out.
     * <p>
     * Once a match is found, this method stores the new splitpoints
     * via a a private member variable for later access.
     *
     * @param  first_start_index  First line of a particular section in the first file
     *        first_end_index   Final line of a particular section in the first file
     *        second_start_index First line of a particular section in the second file
     *        second_end_index   Final line of a particular section in the second
     *        file
     */
    private void CalculateSplitPoints(int first_start_index,
        int first_end_index,
        int second_start_index,
        int second_end_index)
    {
        //
        // Since we always start at the center lines, we first
        // need to calculate the center lines
        // For example, start 2 and end 7 give center (7 + 2) / 2 = 4.
        //
        int center1 = (first_end_index + first_start_index) / 2;
        int center2 = (second_end_index + second_start_index) / 2;

        int spiral_size1 = -1;
        int spiral_size2 = -1;

        int i = center1;

        //
        // Outer loop movement and conditions
        //
        while ((i >= first_start_index) && (i < first_end_index))
        {
            // The inner search starts at the center of the second range on every outer step.
            int j = center2;
            spiral_size2 = -1;

            //
            // Inner loop movement and conditions
            //
            while ((j >= second_start_index) && (j < second_end_index))
            {
                //
                // If the inner and outer lines have matching hashes
				//
                if (((Integer) _first_file_hash.get(i)).intValue() ==
                    ((Integer) _second_file_hash.get(j)).intValue())
                {
                    //
                    // Set the split lines, which are simply the
                    // current values for the inner and outer lines.
                    //
					_first_split_point = i;
                    _second_split_point = j;

                    //
                    // The task is now complete
                    //
                    return;
                }

                //
                // No matches yet, so increment our inner counter one line
                // deeper
                //
                j += spiral_size2;

                //
                // From here, we simply want to look at the inverse of our
                // current offset from the center
                //
                if (spiral_size2 < 0)
                {
                    // The step sizes alternate -1, +2, -3, +4, and so on. With these steps j
                    // visits c, c-1, c+1, c-2, c+2. The search ends as soon as j leaves the range
                    // on either side.
                    spiral_size2 = -(spiral_size2 - 1);
                }
                else
                {
                    spiral_size2 = -(spiral_size2 + 1);
                }
            }

            //
            // No matches yet, so increment our outer counter one line
            // deeper
            //
            i += spiral_size1;

            //
            // From here, we simply want to look at the inverse of our
            // current offset from the center
            //
            if (spiral_size1 < 0)
            {
                spiral_size1 = -(spiral_size1 - 1);
            }
            else
            {
                spiral_size1 = -(spiral_size1 + 1);
            }
        }

        //
        // If no matches found, simply split in half
        //
        _first_split_point = center1;
        _second_split_point = center2;
    }

    private int FirstSplitPoint()
    {
        return (_first_split_point);
    }

    private int SecondSplitPoint()
    {
        return (_second_split_point);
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

    private File _first_file = null;
    private File _second_file = null;
    private PrintWriter _writer = null;

    /**
     * One reported line: a zero-based line index in one file, tagged with which file holds it.
     */
    private class DeltaElement
    {
        public DeltaElement(int the_line_number, byte the_delta_type)
        {
            _line_no = the_line_number;
            _delta_type = the_delta_type;
        }

        int _line_no;
        byte _delta_type;
        static final byte DELTA_FIRST_FILE_ONLY = 0;
        static final byte DELTA_SECOND_FILE_ONLY = 1;
    }

    private int _first_split_point;
    private int _second_split_point;

    //
    // Vector of deltas to be reported
    //
    private Vector _deltas = new Vector();

    //
    // Vector for storing the hashcode of each line in the 1st file
    //
    private Vector _first_file_hash = new Vector();

    //
    // Vector for storing the hashcode of each line in the 2nd file
    //
    private Vector _second_file_hash = new Vector();
}
