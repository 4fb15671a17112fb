/*
 * Mutable holder for one FAQ entry's question and answer text, read and written through plain
 * getters and setters.
 */
package quaritia.mnf.quranvoice.utiltes.fetchfaq;

/**
 * One FAQ entry: a question and its answer.
 */
public class FeedItem {
    private String question, answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
