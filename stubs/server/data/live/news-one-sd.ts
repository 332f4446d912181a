stub stream news-one-sd.ts
