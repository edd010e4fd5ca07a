/*
 * Turns delimited text into rows. readRows splits each line of the stream on the delimiter into a
 * String array and closes the stream when it finishes, so each CsvReader supports one read.
 */
package app.font;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CsvReader {


        /**
         * The stream belongs to this reader from construction, and readRows closes it.
         */
        InputStream input;

        public CsvReader(InputStream input){
            this.input = input;
        }


        /////////// READ FROM CSV ////////////////////////////////////////////////////////////
        public List readRows(String delimiter) {
            BufferedReader reader = null;
            List listData = new ArrayList<String[]>();

            try {
                if (input !=null) {

                    // Decodes with the platform default charset. A null input gives an empty list.
                    reader = new BufferedReader(new InputStreamReader(input));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // split treats the delimiter as a regular expression and drops trailing
                        // empty fields. "a,b,," split on "," gives [a, b], and "|" has to be
                        // escaped to split on the literal character.
                        String[] row = line.split(delimiter);
                        listData.add(row);
                    }
                }
            } catch (IOException e) {
                // Read errors are only printed, and the rows read before the error are still
                // returned.
                e.printStackTrace();
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return listData;

        }


    }
