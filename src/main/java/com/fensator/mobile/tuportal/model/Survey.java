/*
 * Serializable record of one survey question tied to a leaflet, holding the user's yes/no answer
 * and whether the survey was watched.
 */
package com.fensator.mobile.tuportal.model;

import java.io.Serializable;

public class Survey implements Serializable {

	private long id;
	private long surveyId;
	private long leafletId;
	private boolean answer;
	private boolean watched;
	private String question;

    /**
     * Leaves id at 0; there is no id setter, so only the four-argument constructor gives id a
     * value.
     */
    public Survey(){}

    public void setLeafletId(long leafletId) {
        this.leafletId = leafletId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setSurveyId(long surveyId) {
        this.surveyId = surveyId;
    }

    public long getSurveyId() {
        return surveyId;
    }

    public long getId(){
        return id;
    }

    public long getLeafletId() {
        return leafletId;
    }

    /**
     * The answer is not a parameter and stays false until setAnswer is called; question stays null
     * until setQuestion.
     */
    public Survey(long id, long surveyId, long leafletId, boolean watched) {
        this.id = id;
        this.surveyId = surveyId;
        this.leafletId = leafletId;
        this.watched = watched;
    }

    public void setAnswer(boolean aw) {
        answer = aw;
    }

    public boolean getAnswer(){
        return answer;
    }

    public boolean isWatched() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }
}
