/*
 * Builds and runs ordered sets of build tasks for one package or for a whole platform project.
 * Each request merges task graphs into a fresh DirectedAcyclicGraph: the package's own steps, its
 * compiler's steps, and, recursively, the steps of the packages it depends on. Cross-graph links
 * are gathered as id pairs and added as edges only after all merging is done. An edge runs from a
 * task to a task it needs first. From the requested task, a ClosestFirstIterator collects what it
 * needs; these tasks, with their counts of direct prerequisites, go to a BuildStepsScheduler that
 * receives every registered listener. Invalidation walks the same edges reversed, marking each
 * task that depends on the given one.
 */
package fr.ac6.platform.core.buildsteps;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.tasks.BuildLabelTask;
import fr.ac6.platform.core.buildsteps.tasks.IConfigureTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jgrapht.Graph;
import org.jgrapht.Graphs;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.EdgeReversedGraph;
import org.jgrapht.traverse.ClosestFirstIterator;

public class BuildStepsManager {
	/**
	 * Shared instance, created lazily on the first getDefault call.
	 */
	private static BuildStepsManager manager = null;
	/**
	 * Listeners handed to each scheduler this manager builds; the set is created only in
	 * getDefault.
	 */
	private Set<IBuildStepsListener> listeners;
	
	/**
	 * Returns the single shared manager, creating it and its empty listener set on the first call.
	 */
	public static BuildStepsManager getDefault() {
		if(manager==null) {
			manager = new BuildStepsManager();
			manager.listeners = new HashSet<IBuildStepsListener>();
		}
		return manager;
	}
	
	/**
	 * A listener added here is given only to schedulers created after this call; a scheduler that
	 * already exists is not updated. Being a HashSet, adding the same listener twice keeps one
	 * entry.
	 */
	public void addListener(IBuildStepsListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(IBuildStepsListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Runs one task on the given graph without building the merged package graph, so no compiler
	 * lookup happens here and CompilerNotFoundException cannot arise; the result is whatever the
	 * scheduler returns.
	 */
	public int executeTaskAlone(ITask taskToExecute, BuildStepsGraph buildStepsGraph, PlatformProject platform, boolean force) {
		Map<ITask, Integer> mapTasks = new HashMap<ITask, Integer>();
		// Only this task is scheduled, with zero prerequisites, on the given graph, so
		// nothing it depends on is run first.
		mapTasks.put(taskToExecute, 0);
		BuildStepsScheduler scheduler = new BuildStepsScheduler(platform, mapTasks, buildStepsGraph.getGraph());
		for(IBuildStepsListener listener: listeners)
			scheduler.addListener(listener);
		return scheduler.run(force);
	}
	
	/**
	 * Convenience overloads use the package's own build-steps graph, and pass false where no force
	 * flag is given.
	 */
	public int executeTask(ITask taskToExecute, IPlatformPackage pkg, PlatformProject platform, boolean force) {
		return executeTask(taskToExecute, pkg.getBuildStepsGraph(), pkg, platform, force);
	}
	
	/**
	 * Variants taking a Shell end in runIntoShell instead of run.
	 */
	public int executeTask(ITask taskToExecute, IPlatformPackage pkg, PlatformProject platform, Shell shell, boolean force) {
		return executeTask(taskToExecute, pkg.getBuildStepsGraph(), pkg, platform, shell, force);
	}
	
	public int executeTask(ITask taskToExecute, IPlatformPackage pkg, PlatformProject platform) {
		return executeTask(taskToExecute, pkg.getBuildStepsGraph(), pkg, platform, false);
	}
	
	public int executeTask(ITask taskToExecute, IPlatformPackage pkg, PlatformProject platform, Shell shell) {
		return executeTask(taskToExecute, pkg.getBuildStepsGraph(), pkg, platform, shell, false);
	}
	
	/**
	 * Builds the merged graph and scheduler, then runs it. A missing compiler package is reported
	 * in an error dialog and returns -1 without running anything.
	 */
	public int executeTask(ITask taskToExecute, BuildStepsGraph buildStepsGraph, IPlatformPackage pkg, PlatformProject platform, boolean force) {
		try {
			BuildStepsScheduler scheduler = getExecutionScheduler(taskToExecute, buildStepsGraph, platform, pkg);
			return scheduler.run(force);
		} catch(CompilerNotFoundException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Compiler not found, please select a valid compiler in the platform Configuration", e);
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Same as the overload above, but runs in the given shell.
	 */
	public int executeTask(ITask taskToExecute, BuildStepsGraph buildStepsGraph, IPlatformPackage pkg, PlatformProject platform, Shell shell, boolean force) {
		try {
			BuildStepsScheduler scheduler = getExecutionScheduler(taskToExecute, buildStepsGraph, platform, pkg);
			return scheduler.runIntoShell(force, shell);
		} catch(CompilerNotFoundException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Compiler not found, please select a valid compiler in the platform Configuration", e);
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Builds the complete merged graph for the package and schedules only the tasks the requested
	 * task needs, directly or indirectly.
	 */
	public BuildStepsScheduler getExecutionScheduler(ITask taskToExecute, BuildStepsGraph buildStepsGraph, PlatformProject platform, IPlatformPackage pkg) throws CompilerNotFoundException {
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = generateCompleteGraph(buildStepsGraph, pkg, platform);
		
		// Follows outgoing edges from the task, that is, its prerequisites, and yields each
		// reachable task by increasing distance. DefaultEdge weighs 1, so distance is the hop
		// count. Tasks the requested one does not need are never visited.
		ClosestFirstIterator<ITask, DefaultEdge> it = new ClosestFirstIterator<ITask, DefaultEdge>(graph, taskToExecute);
		Map<ITask, Integer> mapTasks = new LinkedHashMap<ITask, Integer>();
		
		ArrayList<ITask> executionStack = new ArrayList<ITask>();
		while (it.hasNext()) {
			ITask task = it.next();
			// Inserting at index 0 reverses the visit order, so the farthest tasks come first and
			// the requested task comes last. Example: A needs B and B needs C; the iterator yields
			// A, B, C and the list becomes C, B, A.
			executionStack.add(0, task);
    	}
		
		for(ITask task: executionStack) {
			// The value is the task's outgoing-edge count in the merged graph, i.e. its number of
			// direct prerequisites; the LinkedHashMap keeps the list order. In the example the map
			// is C=0, B=1, A=1. Each edge target was reached by the iterator, so it is also a key.
			mapTasks.put(task, graph.outgoingEdgesOf(task).size());
		}
		
		// The scheduler receives the full merged graph, not just the tasks that were reached.
		BuildStepsScheduler scheduler = new BuildStepsScheduler(platform, mapTasks, graph);
		for(IBuildStepsListener listener: listeners)
			scheduler.addListener(listener);
		return scheduler;
	}
	
	/**
	 * Platform-wide variant. A missing compiler in any listed package is reported and returns -1.
	 */
	public int executePlatformTask(ITask taskToExecute, PlatformProject platform, Shell shell, boolean force) {
		try {
			BuildStepsScheduler scheduler = getExecutionScheduler(taskToExecute, platform);
			return scheduler.runIntoShell(force, shell);
		} catch(CompilerNotFoundException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Compiler not found, please select a valid compiler in the platform Configuration", e);
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Same collection and ordering as the package variant, over the graph merged for the whole
	 * platform.
	 */
	public BuildStepsScheduler getExecutionScheduler(ITask taskToExecute, PlatformProject platform) throws CompilerNotFoundException {
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = generateCompleteGraph(platform);
		
		ClosestFirstIterator<ITask, DefaultEdge> it = new ClosestFirstIterator<ITask, DefaultEdge>(graph, taskToExecute);
		Map<ITask, Integer> mapTasks = new LinkedHashMap<ITask, Integer>();
		
		ArrayList<ITask> executionStack = new ArrayList<ITask>();
		while (it.hasNext()) {
			ITask task = it.next();
			executionStack.add(0, task);
    	}
		
		for(ITask task: executionStack) {
			mapTasks.put(task, graph.outgoingEdgesOf(task).size());
		}
		
		BuildStepsScheduler scheduler = new BuildStepsScheduler(platform, mapTasks, graph);
		for(IBuildStepsListener listener: listeners)
			scheduler.addListener(listener);
		return scheduler;
	}
	
	/**
	 * Builds the graph without compiler steps, so compiler tasks are not part of this walk.
	 */
	public void invalidateTask(ITask taskToInvalid, BuildStepsGraph buildStepsGraph, IPlatformPackage pkg, PlatformProject platform) {
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = generateSemiCompleteGraph(buildStepsGraph, pkg, platform);
		// Edges point from a task to its prerequisite, so reversing them lets the iterator walk
		// from the task to every task that needs it; the task itself is yielded first and
		// invalidated too.
		EdgeReversedGraph<ITask, DefaultEdge> reversedGraph = new EdgeReversedGraph<ITask, DefaultEdge>(graph);
		
		ClosestFirstIterator<ITask, DefaultEdge> it = new ClosestFirstIterator<ITask, DefaultEdge>(reversedGraph, taskToInvalid);
		
		while (it.hasNext()) {
			ITask task = it.next();
			task.invalidate();
    	}
	}
	
	/*
	 * Complete graph is the package graph + requisites packages + compilation requisites
	 */
	public DirectedAcyclicGraph<ITask, DefaultEdge> generateCompleteGraph(BuildStepsGraph currentStepsGraph, IPlatformPackage pkg, PlatformProject platform) throws CompilerNotFoundException {
		// A fresh graph receives copies of the sub-graphs, leaving the package's own graph object
		// unmodified. Links are kept as id pairs until every sub-graph is merged, because their
		// endpoints may lie in graphs merged later.
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = new DirectedAcyclicGraph<ITask, DefaultEdge>(DefaultEdge.class);
		// SimpleEntry compares by key and value, so a (from, to) id pair listed twice is kept
		// once.
		Set<Map.Entry<String, String>> dependencyEdges = new HashSet<Map.Entry<String, String>>();
		Graphs.addGraph(graph, currentStepsGraph.getGraph());
		dependencyEdges.addAll(currentStepsGraph.getListDependencyEdges());
		//ajout du compilateur
		if(!pkg.isNative() && !PlatformManager.isBinaryPackage(pkg)) {
			String archConfig = "fr.ac6.platform.arch.target.settings";
			// The compiler package id comes from the target architecture settings; kernel and
			// module packages use the kernel compiler setting instead.
			String compilerPkgId = platform.getConfiguration(archConfig).getSettingStore().getValue("package_compiler_package");
			if(PlatformManager.isKernelPackage(pkg) || PlatformManager.isModulePackage(pkg)) {
				compilerPkgId = platform.getConfiguration(archConfig).getSettingStore().getValue("kernel_compiler_package");
			}
			
			IPlatformPackage compilerPkg = PlatformManager.getDefault().getPackageFromId(compilerPkgId);
			// A compiler id that yields no package aborts the whole merge; recursive calls for
			// dependencies pass the exception up as well.
			if(compilerPkg == null) {
				throw new CompilerNotFoundException();
			}
			// Links the package's configure task to the compiler's build-label task, so
			// configuring needs the compiler built first. The configure task is looked up in pkg's
			// graph, not currentStepsGraph. If either task is absent, no edge is added and the
			// compiler's graph is not merged.
			ITask buildCompilerTask = compilerPkg.getBuildStepsGraph().getTaskFromClass(BuildLabelTask.class);
			ITask configureTask = pkg.getBuildStepsGraph().getTaskFromClass(IConfigureTask.class);
			if(buildCompilerTask != null && configureTask != null) {
				Map.Entry<String, String> entry = new AbstractMap.SimpleEntry<String, String>(configureTask.getId(), buildCompilerTask.getId());
				dependencyEdges.add(entry);

				// generateCompleteCompilerGraph does no compiler lookup, so this merge cannot
				// throw CompilerNotFoundException or reach further compilers.
				Graphs.addGraph(graph, generateCompleteCompilerGraph(compilerPkg.getBuildStepsGraph(), compilerPkg, platform));
				
			}
		}
			
		//ajout de graphes des dépendances
		for(IPackageDependency dep: pkg.getDependencies()) {
			// Each dependency gets its own complete graph, compiler included, by recursion. Its id
			// pairs are added again here so that pairs whose ends lie outside that sub-graph can
			// resolve in the merged one.
			IPlatformPackage depPkg = PlatformManager.getDefault().getPackageFromId(dep.getPackageId());
			try {
				Graphs.addGraph(graph, generateCompleteGraph(depPkg.getBuildStepsGraph(), depPkg, platform));
				dependencyEdges.addAll(depPkg.getBuildStepsGraph().getListDependencyEdges());
			}catch(java.lang.NullPointerException e ) {
				// A NullPointerException raised while merging one dependency is reported with its
				// id, and that dependency is left out; the merge goes on with the rest.
				PlatformPlugin.errorDialog("Error build sequence", "Following dependency corrupted: "+dep.getPackageId(), e);
				e.printStackTrace();
			}
		}
		
		//ajout des dépendences
		for(Map.Entry<String, String> edge: dependencyEdges) {
			try {
				// Ids resolve by prefix through getTask, so an id can match a task whose id merely
				// starts with it.
				ITask fromTask = getTask(graph, edge.getKey());
				ITask toTask = getTask(graph, edge.getValue());
				// Ids of tasks that are not in the merged graph are skipped.
				if(fromTask!=null && toTask!=null && !graph.containsEdge(fromTask, toTask)) {
					// Each added edge is printed to standard output.
					System.out.println("FROM:"+fromTask.getId()+" - TO:"+toTask.getId());
					// addDagEdge refuses an edge that would close a cycle. Only that edge is
					// reported and skipped, and the loop carries on with the remaining pairs.
					graph.addDagEdge(fromTask, toTask);
				}
			} catch(DirectedAcyclicGraph.CycleFoundException e) {
				PlatformPlugin.errorDialog("Error build sequence", "Cycle detected", e);
				e.printStackTrace();
			} catch(IllegalArgumentException e) {
				PlatformPlugin.errorDialog("Error build sequence", "Failed to create edge", e);
				e.printStackTrace();
			}
		}
		
		return graph;
	}
	
	/*
	 * for invalidation
	 */
	public DirectedAcyclicGraph<ITask, DefaultEdge> generateSemiCompleteGraph(BuildStepsGraph currentStepsGraph, IPlatformPackage pkg, PlatformProject platform) {
		// Same merge as generateCompleteGraph but with no compiler step, so it never throws
		// CompilerNotFoundException; invalidateTask is its user here.
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = new DirectedAcyclicGraph<ITask, DefaultEdge>(DefaultEdge.class);
		Set<Map.Entry<String, String>> dependencyEdges = new HashSet<Map.Entry<String, String>>();
		Graphs.addGraph(graph, currentStepsGraph.getGraph());
		dependencyEdges.addAll(currentStepsGraph.getListDependencyEdges());
			
		//ajout de graphes des dépendances
		for(IPackageDependency dep: pkg.getDependencies()) {
			IPlatformPackage depPkg = PlatformManager.getDefault().getPackageFromId(dep.getPackageId());
			try {
				Graphs.addGraph(graph, generateSemiCompleteGraph(depPkg.getBuildStepsGraph(), depPkg, platform));
				dependencyEdges.addAll(depPkg.getBuildStepsGraph().getListDependencyEdges());
			}catch(java.lang.NullPointerException e ) {
				PlatformPlugin.errorDialog("Error build sequence", "Following dependency corrupted: "+dep.getPackageId(), e);
				e.printStackTrace();
			}
		}
		
		//ajout des dépendences
		for(Map.Entry<String, String> edge: dependencyEdges) {
			try {
				ITask fromTask = getTask(graph, edge.getKey());
				ITask toTask = getTask(graph, edge.getValue());
				if(!graph.containsEdge(fromTask, toTask)) {
					// A cycle or an IllegalArgumentException from this edge is reported, and only
					// this edge is skipped.
					graph.addDagEdge(fromTask, toTask);
				}
			} catch(DirectedAcyclicGraph.CycleFoundException e) {
				PlatformPlugin.errorDialog("Error build sequence", "Cycle detected", e);
				e.printStackTrace();
			} catch(IllegalArgumentException e) {
				PlatformPlugin.errorDialog("Error build sequence", "Failed to create edge", e);
				e.printStackTrace();
			}
		}
		
		return graph;
	}
	
	/**
	 * Compiler dependencies are merged without compilers of their own. An unknown dependency id
	 * is reported and left out, as in the package's graph.
	 */
	public DirectedAcyclicGraph<ITask, DefaultEdge> generateCompleteCompilerGraph(BuildStepsGraph currentStepsGraph, IPlatformPackage compilerPkg, PlatformProject platform) {
		// Recursion stops at packages that list no dependencies.
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = new DirectedAcyclicGraph<ITask, DefaultEdge>(DefaultEdge.class);
		Set<Map.Entry<String, String>> dependencyEdges = new HashSet<Map.Entry<String, String>>();
		Graphs.addGraph(graph, currentStepsGraph.getGraph());
		dependencyEdges.addAll(currentStepsGraph.getListDependencyEdges());
			
		//ajout de graphes des dépendances
		for(IPackageDependency dep: compilerPkg.getDependencies()) {
			IPlatformPackage depPkg = PlatformManager.getDefault().getPackageFromId(dep.getPackageId());
			try {
				// Each compiler dependency is merged through this same method, so it gets no
				// compiler either.
				Graphs.addGraph(graph, generateCompleteCompilerGraph(depPkg.getBuildStepsGraph(), depPkg, platform));
				dependencyEdges.addAll(depPkg.getBuildStepsGraph().getListDependencyEdges());
			}catch(java.lang.NullPointerException e ) {
				PlatformPlugin.errorDialog("Error build sequence", "Following dependency corrupted: "+dep.getPackageId(), e);
				e.printStackTrace();
			}
		}
		
		// Id pairs become edges as in generateCompleteGraph; cycles and rejected edges are
		// reported and skipped one at a time.
		for(Map.Entry<String, String> edge: dependencyEdges) {
			try {
				ITask fromTask = getTask(graph, edge.getKey());
				ITask toTask = getTask(graph, edge.getValue());
				if(!graph.containsEdge(fromTask, toTask)) {
					graph.addDagEdge(fromTask, toTask);
				}
			} catch(DirectedAcyclicGraph.CycleFoundException e) {
				PlatformPlugin.errorDialog("Error build sequence", "Cycle detected", e);
				e.printStackTrace();
			} catch(IllegalArgumentException e) {
				PlatformPlugin.errorDialog("Error build sequence", "Failed to create edge", e);
				e.printStackTrace();
			}
		}
		
		return graph;
	}
	
	public DirectedAcyclicGraph<ITask, DefaultEdge> generateCompleteGraph(PlatformProject platform) throws CompilerNotFoundException {
		// Starts from the platform project's own steps graph, then adds the complete graph of each
		// package the platform lists, compilers included.
		BuildStepsGraph currentStepsGraph = platform.getBuildStepsGraph();
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = new DirectedAcyclicGraph<ITask, DefaultEdge>(DefaultEdge.class);
		Set<Map.Entry<String, String>> dependencyEdges = new HashSet<Map.Entry<String, String>>();
		Graphs.addGraph(graph, currentStepsGraph.getGraph());
		dependencyEdges.addAll(currentStepsGraph.getListDependencyEdges());
			
		//ajout de graphes des dépendances
		for(String pkgId: platform.getListPackages()) {
			// Packages are looked up within this platform. No exception is caught around this
			// merge, so a failure in one package ends the whole merge, and
			// CompilerNotFoundException from any package reaches the caller.
			IPlatformPackage depPkg = PlatformManager.getDefault().getPlatformPackageFromId(platform, pkgId);
			Graphs.addGraph(graph, generateCompleteGraph(depPkg.getBuildStepsGraph(), depPkg, platform));
			dependencyEdges.addAll(depPkg.getBuildStepsGraph().getListDependencyEdges());
		}

		//ajout des dépendances
		for(Map.Entry<String, String> edge: dependencyEdges) {
			// Tasks are resolved before the try block, and only a cycle is caught here; unresolved
			// ids are skipped by the check below.
			ITask fromTask = getTask(graph, edge.getKey());
			ITask toTask = getTask(graph, edge.getValue());

			try {
				// Unresolved ids are skipped here.
				if(fromTask!=null && toTask!=null && !graph.containsEdge(fromTask, toTask)) {
					graph.addDagEdge(fromTask, toTask);
				}
			} catch(DirectedAcyclicGraph.CycleFoundException e) {
				PlatformPlugin.errorDialog("Error build sequence", "Cycle detected", e);
				e.printStackTrace();
			}
		}
		
		return graph;
	}
	
	/**
	 * Linear scan over all vertices that returns the first task whose id starts with the given id,
	 * or null if none does. When several match, the result depends on vertexSet's iteration order.
	 * Example: looking up "ab" matches a task with id "abc".
	 */
	private ITask getTask(Graph<ITask, DefaultEdge> graph, String id) {
		for(ITask task: graph.vertexSet()) {
			if(task.getId().startsWith(id))
				return task;
		}
		return null;
	}
}
