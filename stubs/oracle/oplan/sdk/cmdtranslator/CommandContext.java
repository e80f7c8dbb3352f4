// Stand-in for the engine's SDK: a primary target and the targets around it, from one graph.
package oracle.oplan.sdk.cmdtranslator;

import java.util.List;

import model.common.AbstractBaseTarget;
import oracle.oplan.sdk.graphlib.ConfigGraph;

public class CommandContext {
	private final ConfigGraph graph;
	private final AbstractBaseTarget primaryTarget;
	private final ConfigGraph targets = new ConfigGraph();

	public CommandContext(ConfigGraph graph, AbstractBaseTarget primaryTarget) {
		this.graph = graph;
		this.primaryTarget = primaryTarget;
	}

	public ConfigGraph getGraph() {
		return graph;
	}

	public AbstractBaseTarget getPrimaryTarget() {
		return primaryTarget;
	}

	public void addTarget(AbstractBaseTarget target) {
		targets.addTarget(target, null);
	}

	public void removeTarget(AbstractBaseTarget target) {
		targets.removeTarget(target);
	}

	public <T> List<T> getTargets(Class<T> type) {
		return targets.getTargets(type, null);
	}

	public <T> T getFirstTarget(Class<T> type) {
		List<T> found = getTargets(type);
		return found.isEmpty() ? null : found.get(0);
	}
}
