/*
 * Writes profiles to the binary file pmprofiles.bin. It writes the profile count, then for each
 * profile its name, its entries as key and rank, and its reached conditions as name and threshold.
 * When open returns null, nothing is written.
 */
package dk.torlatro.profile;

import dk.torlatro.engine.io.RecordWriter;

import java.io.IOException;

public final class ProfileStore
{
  public final synchronized void save(Profile[] profiles)
  {
    RecordWriter data = RecordWriter.open("pmprofiles.bin");

    if (data != null)
    {
      // Counts and ranks are written as shorts, so each keeps only its low 16 bits.
      data.writeShort((short)profiles.length);
      for (int i = 0; i < profiles.length; i++)
      {
        data.writeString(profiles[i].getName());

        ProfileEntry[] entries = profiles[i].getEntries();
        data.writeShort((short)entries.length);
        for (int j = 0; j < entries.length; j++)
        {
          data.writeString(entries[j].key);
          data.writeShort((short)entries[j].rank);
        }

        Condition[] coreConditions = profiles[i].getConditions();

        // only reached conditions are stored
        int len = 0;
        // The count has to come before the records it describes, so it is taken in a separate
        // first pass.
        for (int j = 0; j < coreConditions.length; j++)
        {
          if (coreConditions[j].reached)
            len++;
        }
        data.writeShort((short)len);
        for (int j = 0; j < coreConditions.length; j++)
        {
          if (coreConditions[j].reached)
          {
            data.writeString(coreConditions[j].name);
            try
            {
              data.out.writeLong(coreConditions[j].threshold);
            } catch (IOException e)
            {}
          }
        }
      }
      try
      {
        // Closing the underlying stream finishes the file once all profiles are written.
        data.out.close();
      } catch (IOException e)
      {}
    }
  }
}
