/*
 * Writes a list of strings to a named file, replacing any existing content. writeLines puts each
 * string on its own line, while writeOnOneLine puts them all on one line, each followed by a
 * space, with no final line break.
 */
package gartafen;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class OutputFileWriter {

    public static void writeLines(ArrayList<String> list, String name) throws IOException {
        FileWriter file = new FileWriter(name);
        BufferedWriter buffer = new BufferedWriter(file);
        PrintWriter out = new PrintWriter(buffer);

        for (int i = 0; i < list.size(); i++) {
            out.println(list.get(i));
        }

        out.close();
        buffer.close();
        file.close();
    }

    public static void writeOnOneLine(ArrayList<String> list, String name) throws IOException {
        FileWriter file = new FileWriter(name);
        BufferedWriter buffer = new BufferedWriter(file);
        PrintWriter out = new PrintWriter(buffer);

        for (int i = 0; i < list.size(); i++) {
            out.print(list.get(i) + " ");
        }

        out.close();
        buffer.close();
        file.close();
    }
}
