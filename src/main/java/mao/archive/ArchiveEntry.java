package mao.archive;

/**
 * Represents an entry in an archive, has name, directory flag, and others
 */
public class ArchiveEntry {
	public String name;
	public String alias;
	public boolean directory;
	public boolean hidden, modified;
	NameProvider source;

	/**
	 * Entries start with no alias and not hidden.
	 */
	ArchiveEntry(String name, boolean directory) {
		this.name = name;
		this.alias = null;
		this.directory = directory;
		this.hidden = false;
	}

	public void setName(String name) {
		this.name = name;
	}
}
