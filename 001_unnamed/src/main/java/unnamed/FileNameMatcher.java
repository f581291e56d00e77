/*
 * Filters directory listings to entries whose name exactly equals the target file's name, ignoring
 * the target's parent directory.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class FileNameMatcher implements FilenameFilter 
{
	private File target;

	FileNameMatcher(File target)
	{
		this.target = target;
	}

	@Override
	public final boolean accept(File dir, String name)
	{
		return name.equals(this.target.getName());
	}
}
