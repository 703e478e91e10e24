package app.migration;

import r2.Database;

/** An abstract base class for migration steps from startVersion to endVersion. */
public abstract class Migration {
  /**
   * Both versions are stored exactly as passed. Nothing here checks their order.
   */
  public final int startVersion, endVersion;

  public Migration(int parFromVersion, int parToVersion) {
    startVersion = parFromVersion;
    endVersion = parToVersion;
  }

  public abstract void migrate(Database parDb);
}
