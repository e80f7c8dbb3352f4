// Stand-in for the engine's SDK: what fills a command's context from the graph.
package oracle.oplan.sdk.engine;

import model.common.AbstractBaseTarget;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.graphlib.ConfigGraph;

public interface ContextPopulator {
	CommandContext populateContext(ConfigGraph g, AbstractBaseTarget target);

	void fixCloneContext(CommandContext context);
}
