/*
 * Keeps a list of path lines, loaded lazily from a text file, and appends new lines to that file.
 * Lines are normalised to the platform separator and kept unique, and empty lines in the file are
 * dropped. While disabled, additions stay in memory and mark the list dirty; re-enabling rewrites
 * the whole file through flush.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;

public class LineFile {

  private boolean enabled = true;

  /**
   * True when the list holds lines the file lacks, so the next write must rewrite the file in
   * full.
   */
  private boolean dirty = false;

  private String path;

  /**
   * Stays null if loading failed, and each later call to getLines then tries again.
   */
  private Vector lines;

  public LineFile(String path) {
    this.path = path;
  }

  public LineFile() {
    // Default relative path, resolved against the working directory.
    this(".install.log");
  }

  /**
   * Both slash kinds become the platform separator, so a/b and a\b count as the same line.
   */
  public String normalizePath(String line) {
    return line.replace('/', File.separatorChar).replace(
      '\\',
      File.separatorChar);
  }

  public Vector getLines() {
    if (lines == null) {
      Vector vec = new Vector();
      try {
        File file = new File(path);
        // A missing file yields an empty list rather than an error.
        if (file.exists()) {
          FileInputStream fis = new FileInputStream(file);
          BufferedReader reader =
            new BufferedReader(new InputStreamReader(fis));
          String line;
          try {
            while ((line = reader.readLine()) != null) {
              if (line.length() > 0) {
                vec.add(normalizePath(line));
              }
            }
          } finally {
            reader.close();
          }
        }
        // Assigned only after the whole file was read; if reading throws, lines stays null and
        // getLines returns null.
        lines = vec;
      } catch (Exception x) {
        Log.logSevereException("application error", x);
      }
    }
    return lines;
  }

  public void addLine(String line) {
    try {
      Vector vec = getLines();
      if (vec == null) {
        return;
      }
      // Additions and flushes lock the same list object, so a rewrite cannot run while another
      // addition on that list is appending.
      synchronized (vec) {
        line = normalizePath(line);
        // The duplicate check runs after normalisation, so differently slashed forms of one path
        // are stored once.
        if (vec.contains(line)) {
          return;
        }
        vec.add(line);
        // When disabled, the line is kept only in memory, and flush writes it on re-enabling.
        if (enabled) {
          // Unwritten earlier lines force a full rewrite, which also writes this one; otherwise
          // only this line is appended.
          if (dirty) {
            flush();
          } else {
            File file = new File(path);
            FileOutputStream stream =
              new FileOutputStream(file, true);
            PrintWriter writer = new PrintWriter(stream);
            writer.println(line);
            writer.flush();
            stream.close();
            dirty = false;
          }
        } else {
          dirty = true;
        }
      }
    } catch (java.io.FileNotFoundException x) {
      Log.logSevereException("application error", x);
    } catch (java.io.IOException x) {
      Log.logSevereException("application error", x);
    }
  }

  public void flush() {
    // Nothing to write when the file already matches the list.
    if (dirty == false) {
      return;
    }
    try {
      Vector vec = getLines();
      if (vec == null) {
        return;
      }
      synchronized (vec) {
        // Rewrites the file, since the list also holds the lines that were read from it.
        File file = new File(path);
        FileOutputStream stream =
          new FileOutputStream(file, false);
        PrintWriter writer = new PrintWriter(stream);
        for (int i = 0; i < vec.size(); i++) {
          writer.println((String) vec.get(i));
        }
        writer.flush();
        stream.close();
        // Cleared only after a successful write; on an IO error it stays set, so a later addition
        // or flush tries again.
        dirty = false;
      }
    } catch (java.io.FileNotFoundException x) {
      Log.logSevereException("application error", x);
    } catch (java.io.IOException x) {
      Log.logSevereException("application error", x);
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    // Re-enabling writes out the lines gathered while disabled.
    if (this.enabled) {
      flush();
    }
  }

}
