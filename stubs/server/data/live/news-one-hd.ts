stub stream news-one-hd.ts
