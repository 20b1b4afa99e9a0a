// Stand-in for the maker's entity code generator: a plain stand-in that logs the entities it is handed.
package com.draleto.unified.data.model.code;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.datamodel.schemas.EntitySchema;

import java.util.Set;

public class EntityCodeGenerator {

	private static final BaseLogger logger = BaseLoggerFactory.getLogger(EntityCodeGenerator.class);

	public void generate(Set<EntitySchema> entities) {
		for (EntitySchema entity : entities) {
			logger.info("Generating code for entity {0}:{1}", entity.getName(), entity.getVersion());
		}
	}
}
