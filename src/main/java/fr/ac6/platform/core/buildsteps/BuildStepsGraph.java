/*
 * Holds build tasks as the vertices of a JGraphT directed acyclic graph, whose edges fix the order
 * tasks run in, and keeps a separate set of (source id, target id) string pairs for dependencies.
 * Every method that adds an ordering edge goes through addDagEdge, so an edge that would close a
 * cycle is refused and returned as GRAPH_ACTION_FAILED rather than thrown. Roots and leaves are
 * found by scanning each vertex's incoming or outgoing edges, and getOrderedListTasks walks
 * outward from each root to build an ordered task set. Lookups by id match on prefix and return
 * the first hit in vertex-set iteration order.
 */
package fr.ac6.platform.core.buildsteps;

import fr.ac6.platform.core.buildsteps.tasks.ITask;

import java.util.AbstractMap.SimpleEntry;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map.Entry;
import java.util.Set;

import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph.CycleFoundException;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.ClosestFirstIterator;

public class BuildStepsGraph {

	/**
	 * Status codes returned by the addTask..., addEdge methods in place of exceptions.
	 */
	public static final int GRAPH_ACTION_FAILED = -1;
	public static final int GRAPH_ACTION_SUCCESS = 1;
	
	private DirectedAcyclicGraph<ITask, DefaultEdge> graph;
	/**
	 * Pairs of task ids kept apart from the graph; SimpleEntry equality compares both strings, so
	 * adding the same pair twice leaves one entry.
	 */
	private Set<Entry<String,String>> dependencyEdges;
  
	public BuildStepsGraph(){
		graph = new DirectedAcyclicGraph<ITask, DefaultEdge>(DefaultEdge.class);
		dependencyEdges = new HashSet<Entry<String,String>>();
	}
	/**
	 * Stores the given graph and set as they are, so the caller and this object share them.
	 */
	public BuildStepsGraph(DirectedAcyclicGraph<ITask, DefaultEdge> graph,
			Set<Entry<String,String>> dependencyEdges) {
		this.graph = graph;
		this.dependencyEdges = dependencyEdges;
	}
	/**
	 * The dependency set is copied into a new HashSet, so adding or removing pairs on the clone
	 * leaves this object's set unchanged.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BuildStepsGraph clone() {
		return new BuildStepsGraph( (DirectedAcyclicGraph<ITask, DefaultEdge>) getGraph().clone(), 
																											 new HashSet<Entry<String,String>>(getListDependencyEdges()));
	}
	public Set<ITask> getListTasks(){
		return getGraph().vertexSet();
	}
	/**
	 * ClosestFirstIterator follows edges outward and yields nearer tasks first; for A->B->C from
	 * root A it yields A, B, C. The LinkedHashSet keeps a task at its first position when a second
	 * root also reaches it, and roots come from a HashSet, so their relative order is not fixed.
	 */
	public Set<ITask> getOrderedListTasks(){
		Set<ITask> setTask = new LinkedHashSet<ITask>();
		ClosestFirstIterator<ITask, DefaultEdge> it;
		for (ITask task : getRoots()){
	    it = new ClosestFirstIterator<ITask, DefaultEdge>(getGraph(), task);			
			while( it.hasNext() ){
				setTask.add(it.next());
			}
		}
		return setTask;
	}
	public DirectedAcyclicGraph<ITask, DefaultEdge> getGraph() {
		return graph;
	}
	public void setGraph(DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
		this.graph = graph;
	}
	/**
	 * Prefix match: with ids "build1" and "build2", getTask("build") returns whichever one the
	 * vertex set yields first.
	 */
	public ITask getTask(String id){
		// get first task whose id starts with the given id
		for (ITask task : getListTasks()){
			if (task.getId().startsWith(id))
				return task;
		}
		return null;
	}
	public ITask getTaskFromSuperId(String classId){
		// get task matching the super class id
		for (ITask task : getListTasks()){
			// Tasks without a class id are skipped rather than causing a NullPointerException.
			if (task.getClassId()!=null && task.getClassId().startsWith(classId))
				return task;
		}
		return null;
	}
	public ITask getTaskFromClass(Class<?> c) {
		// get first task that is an instance of the given class
		for (ITask task : getListTasks()){
			// isAssignableFrom also matches subclasses and implementations of c, not only exact
			// instances.
			if (c.isAssignableFrom(task.getClass()))
				return task;
		}
		return null;
	}
	public boolean addTask(ITask task){
		return getGraph().addVertex(task);
	}
	/**
	 * Adds the edge fromTask -> task, so task runs after fromTask; a cycle is reported as failure
	 * and the graph is left unchanged.
	 */
	public int addTaskAfter(ITask task, ITask fromTask ){
		if (!getGraph().containsVertex(fromTask))
			return GRAPH_ACTION_FAILED;
		try {
			getGraph().addDagEdge(fromTask, task);
			return GRAPH_ACTION_SUCCESS;
		} catch (CycleFoundException e) {
			// not added because a cycle was found
			e.printStackTrace();
			return GRAPH_ACTION_FAILED;
		}
	}
	public int addTaskBefore(ITask task, ITask toTask ){
		if (!getGraph().containsVertex(toTask))
			return GRAPH_ACTION_FAILED;
		try {
			getGraph().addDagEdge(task, toTask);
			return GRAPH_ACTION_SUCCESS;
		} catch (CycleFoundException e) {
			// not added because a cycle was found
			e.printStackTrace();
			return GRAPH_ACTION_FAILED;
		}catch(IllegalArgumentException e){
			e.printStackTrace();
			return GRAPH_ACTION_FAILED;
		}
	}
	/**
	 * Both ends are resolved by prefix through getTask, so a short id links the first task it
	 * matches.
	 */
	public int addEdge(String srcId, String targetId){
		ITask fromTask = getTask(srcId);
		ITask toTask = getTask(targetId);
		if ( fromTask==null || toTask == null)
			return GRAPH_ACTION_FAILED;
		try {
			getGraph().addDagEdge(fromTask, toTask);
		} catch (CycleFoundException e) {
			// not added because a cycle was found
			e.printStackTrace();
			return GRAPH_ACTION_FAILED;
		}
		return GRAPH_ACTION_SUCCESS;
	}
	/**
	 * Ids are stored as given, without checking that matching tasks exist in the graph.
	 */
	public void addDependencyEdge(String srcId, String targetId){
		dependencyEdges.add( new SimpleEntry<String, String>(srcId, targetId) );
	}
	public void addDependencyEdge(ITask src, ITask target){
		dependencyEdges.add( new SimpleEntry<String, String>(src.getId(), target.getId()) );
	}
	public Set<Entry<String,String>> getListDependencyEdges(){
		return dependencyEdges;
	}
	public Set<Entry<String,String>> getDependencyEdgesFrom(ITask task){
		Set<Entry<String,String>> listEdges = new HashSet<Entry<String,String>>();
		for (Entry<String,String> edge : getListDependencyEdges()){
			if (edge.getKey().equals(task.getId() ) )
				listEdges.add( edge );
		}
		return listEdges;
	}
	public Set<Entry<String,String>> getDependencyEdgesTo(ITask task){
		Set<Entry<String,String>> listEdges = new HashSet<Entry<String,String>>();
		for (Entry<String,String> edge : getListDependencyEdges()){
			if (edge.getValue().equals(task.getId() ) )
				listEdges.add( edge );
		}
		return listEdges;
	}
	/**
	 * Unlike getTask, ids are compared for exact equality; returns null when no pair matches.
	 */
	public Entry<String,String> getDependencyEdgesOf(ITask srcTask, ITask targetTask){
		for (Entry<String,String> edge : getListDependencyEdges()){
			if (edge.getKey().equals(srcTask.getId() ) 
					&& edge.getValue().equals(targetTask.getId() ))
				return edge;
		}
		return null;
	}
	public Set<String> getDependencyTaskIdFrom(ITask task) {
		Set<String> setTaskIds = new HashSet<String>();
		for (Entry<String,String> edge : getDependencyEdgesFrom(task)){
			setTaskIds.add( edge.getValue() );
		}
		return setTaskIds;
	}
	public void removeAllDependencyEdgesFrom(ITask task){
		// getDependencyEdgesFrom returns a new set, so removeAll does not read the set it is
		// modifying.
		getListDependencyEdges().removeAll( getDependencyEdgesFrom(task) );
	}
	public void removeAllDependencyEdgesTo(ITask targetTask){
		getListDependencyEdges().removeAll( getDependencyEdgesTo(targetTask) );
	}
	public void removeDependencyEdgesOf(ITask srcTask, ITask targetTask){
		Entry<String,String> edge = getDependencyEdgesOf(srcTask, targetTask);
		if (edge!=null)
			getListDependencyEdges().remove(edge);
	}
	public Set<DefaultEdge> getListEdges(){
		return getGraph().edgeSet();
	}
	public Set<DefaultEdge> getEdgesOf(ITask task){
		return getGraph().edgesOf(task);
	}
	public Set<DefaultEdge> getIncomingEdgesOf(ITask task){
		return getGraph().incomingEdgesOf(task);
	}
	public Set<DefaultEdge> getOutgoingEdgesOf(ITask task){
		return getGraph().outgoingEdgesOf(task);
	}
	/**
	 * Collects the source of each incoming edge; a task is never counted as its own parent.
	 */
	public Set<ITask> getParentsOf(ITask task){
		Set<ITask> setTask = new HashSet<ITask>();
		ITask parent;
		for (DefaultEdge edge : getIncomingEdgesOf(task)){
			parent = getGraph().getEdgeSource(edge);
			if (!parent.equals(task))
				setTask.add( parent );
		}
		return setTask;
	}
	public Set<ITask> getChildrenOf(ITask task){
		Set<ITask> setTask = new HashSet<ITask>();
		ITask child;
		for (DefaultEdge edge : getOutgoingEdgesOf(task)){
			child = getGraph().getEdgeTarget(edge);
			if (!child.equals(task))
				setTask.add( child );
		}
		return setTask;
	}
	/**
	 * Each call scans every task and its incoming edges, so the cost grows with the size of the
	 * graph.
	 */
	public Set<ITask> getRoots(){
		Set<ITask> setTask = new HashSet<ITask>();
		for (ITask task : getListTasks()){
			if (getParentsOf(task).size()<1)
				setTask.add(task);
		}
		return setTask;
	}
	public Set<ITask> getLeaves(){
		Set<ITask> setTask = new HashSet<ITask>();
		for (ITask task : getListTasks()){
			if (getChildrenOf(task).size()<1)
				setTask.add(task);
		}
		return setTask;
	}
		/**
		 * removeVertex also drops the graph edges touching the task; dependency pairs whose target
		 * is this task stay until removeAllDependencyEdgesTo is called.
		 */
		public void removeTask(ITask task){
		getGraph().removeVertex(task);
		// remove dependency edges from this task
		for (Entry<String,String> edge : getDependencyEdgesFrom(task) ){
			dependencyEdges.remove(edge);
		}
	}
	/**
	 * Affects only ordering edges in the graph; dependency pairs between the two tasks are left in
	 * place.
	 */
	public void removeEdge(ITask srcTask, ITask targetTask){
		getGraph().removeEdge(srcTask, targetTask);
	}
}
