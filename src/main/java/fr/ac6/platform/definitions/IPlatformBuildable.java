package fr.ac6.platform.definitions;

import fr.ac6.platform.core.buildsteps.BuildStepsGraph;

import org.eclipse.core.resources.IProject;

/**
 * <code>IPlatformBuildable</code> is the internal common interface for any element
 * in the platform builder Eclipse plugin which can be compiled.
 * It is used to register the buildSteps graph ({@link BuildStepsGraph}).
 * It is extend by <code>IPlatformPackage</code> and <code>IPlatformProject</code>.
 * Instances implementing this interface are usually linked to an Eclipse
 * <code>IProject</code> instance ({@link #getIProject()}).
 * @see IPlatformPackage
 * @see IPlatformProject
 */
public interface IPlatformBuildable {
	
	/**
	 * @return the id
	 */
	public String getId();

	/**
	 * @return the name
	 */
	public String getName();

	/**
	 * @param name the name to set
	 */
	public void setName(String name);

	/**
	 * @return the version
	 */
	public String getVersion();

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version);

	/**
	 * @return the description
	 */
	public String getDescription();

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description);
	
	
	/**
	 * @return the iProject
	 */
	public IProject getIProject();
	
	/**
	 * @param iProject the iProject to set
	 */
	public void setIProject(IProject iProject);
	
	/**
	 * @return the buildStepsGraph
	 */
	public BuildStepsGraph getBuildStepsGraph();
	
	/**
	 * @param buildStepsGraph the buildStepsGraph to set
	 */
	public void setBuildStepsGraph(BuildStepsGraph buildStepsGraph);
}
