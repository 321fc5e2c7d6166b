/*
 * Holds the parameters of a copy or move of a named graph: a qualified source database name, the
 * graph within it, and a flag choosing move over copy, on top of the parent graph configuration.
 * Outside code creates instances through the static copy() factory and fills them with chained
 * setters that each return the same object. The Jackson-annotated fields carry these values, and
 * equals, hashCode and toString fold in the parent's result before these three fields.
 */
package org.selrizo.service.tos;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

import org.selrizo.configuration.GraphConfiguration;

/**
 * Describes a(n) copy-graph or move-graph event
 */
public class CopyMoveGraphConfiguration extends GraphConfiguration {

    /**
     * Qualified DB name of source
     */
	@JsonProperty
    @NonNull
    String source;
    
    @NonNull
    public String source() {
    	return source;
    }

    /**
     * Named graph in source to retrieve data from
     */
    @JsonProperty
    @NonNull
    String sourceGraph;

    @NonNull
    public String sourceGraph()	{
    	return sourceGraph;
    }

    /**
     * Whether to move rather than copy the source graph
     */
    @JsonProperty
    boolean move = false;

    public boolean move() {
    	return move;
    }

    /**
     * Qualified DB name of source
     * @param source         String
     * @return               CopyMoveGraphConfiguration
     */
    public CopyMoveGraphConfiguration source(@NonNull final String source) {
        if (source == null) {
            throw new IllegalArgumentException("source is null");
        }

        // Both setters reject null, so they cannot clear a field that has already been set.
        this.source = source;
        return this;
    }

    /**
     * Named graph in source to retrieve data from
     * @param sourceGraph    String
     * @return               CopyMoveGraphConfiguration
     */
    public CopyMoveGraphConfiguration sourceGraph(@NonNull final String sourceGraph) {
        if (sourceGraph == null) {
            throw new IllegalArgumentException("sourceGraph is null");
        }

        this.sourceGraph = sourceGraph;
        return this;
    }

    /**
     * Calling move(true) on the result of copy() turns the default copy into a move.
     */
    public CopyMoveGraphConfiguration move(boolean move) {
        this.move = move;
        return this;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CopyMoveGraphConfiguration)) return false;
        final CopyMoveGraphConfiguration other = (CopyMoveGraphConfiguration)o;
        // If a subclass overrides canEqual, it can refuse to equal a plain instance, which keeps
        // equals symmetric across the type hierarchy.
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        final Object this$source = this.source();
        final Object other$source = other.source();
        // A null on both sides counts as equal, and a null on just one side does not, so an unset
        // source compares without throwing.
        if (this$source == null ? other$source != null : !this$source.equals(other$source)) return false;
        final Object this$sourceGraph = this.sourceGraph();
        final Object other$sourceGraph = other.sourceGraph();
        if (this$sourceGraph == null ? other$sourceGraph != null : !this$sourceGraph.equals(other$sourceGraph)) return false;
        if (this.move() != other.move()) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CopyMoveGraphConfiguration;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        final Object $source = this.source();
        result = result * PRIME + ($source == null ? 0 : $source.hashCode());
        final Object $sourceGraph = this.sourceGraph();
        result = result * PRIME + ($sourceGraph == null ? 0 : $sourceGraph.hashCode());
        // The flag adds 79 for true and 97 for false; with a parent hash of 0 and both strings
        // null, the result is 1, 59, 3481, 205379, then 12117458 for a copy, and larger values
        // wrap silently as int overflow.
        result = result * PRIME + (this.move() ? 79 : 97);
        return result;
    }

    /**
     * The private constructor leaves copy() as the only factory, and move starts out false.
     */
    private CopyMoveGraphConfiguration() {
    }

    public static CopyMoveGraphConfiguration copy() {
        return new CopyMoveGraphConfiguration();
    }

    @Override
    public String toString() {
        return "CopyMoveGraphConfiguration(super=" + super.toString() + ", source=" + this.source() + ", sourceGraph=" + this.sourceGraph() + ", move=" + this.move() + ")";
    }
}
